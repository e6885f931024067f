/*
 * Loads the product categories from the API and shows them in two panes: a vertical list of
 * top-level categories, and a three-column grid for the selected one. Both adapters hold the two
 * lists below by reference, so the lists are changed in place and the adapters are then notified.
 * initView must run before initData, because the network callback uses the lateinit adapters.
 * Picking a category rebuilds the grid rows from that category. Tapping a non-header row opens
 * SearchProductActivity with that row's category name.
 */
package com.pelbenor.imapic.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ProductClassifyProductAdapter
import com.pelbenor.imapic.adapter.ProductClassifyTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductClassifyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.store.SearchProductActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_product_classify.*

class ProductClassifyArFragment : Fragment() {

    // Backs the category list adapter. It is cleared and refilled, never reassigned, so the
    // adapter keeps the same reference.
    private val dataList = ArrayList<ProductClassifyBean.ResultBean>()
    // Flattened grid rows for the selected category: each pcos entry as a header row, followed by
    // one row per entry in its subCategorys.
    private val productList = ArrayList<ProductClassifyBean.ResultBean.PcosBean>()
    lateinit var productClassifyTagAdapter: ProductClassifyTagAdapter
    lateinit var productClassifyProductAdapter: ProductClassifyProductAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_product_classify, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and adapters must exist before the request starts, since the response handler
        // notifies both adapters.
        initView()
        initData()
    }

    private fun initData() {
        (activity as BaseActivity).showProgress()
        RetrofitManager.getInstance().apiService().getNewProductCategorys()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ProductClassifyBean>() {
                override fun onCompleted() {
                    (activity as BaseActivity).hideProgress()
                }

                override fun onSuccess(model: ProductClassifyBean) {
                    // When success is false, dataList keeps its previous contents and only the
                    // error view is shown.
                    if (model.success) {
                        dataList.clear()
                        dataList.addAll(model.result)
                        showNetworkErr(false)
                    } else {
                        showNetworkErr(true)
                    }
                    productClassifyTagAdapter.notifyDataSetChanged()
                    // Each load selects the first category again, so any earlier selection is
                    // dropped.
                    refreshProductData(0)
                    productClassifyProductAdapter.notifyDataSetChanged()
                }
            })
    }

    // index comes from a tag click or is 0 after a load, so it must lie within dataList.
    // productList is cleared even when dataList is empty, which leaves the grid showing its empty
    // view.
    private fun refreshProductData(index: Int) {
        productList.clear()
        if (dataList.size > 0) {
            for (i in dataList) {
                i.isSelect = false
            }
            // Keeps exactly one category marked as selected for the tag adapter.
            dataList[index].isSelect = true
            productClassifyTagAdapter.notifyDataSetChanged()
            //解析产品
            dataList[index].pcos.forEach { pco ->
                pco.isHeader = true
                // Example: a category with 2 pcos entries of 3 sub categories each yields 2
                // headers plus 6 items, for 8 rows.
                productList.add(pco)
                pco.subCategorys.forEach { subCategorys ->
                    productList.add(
                        ProductClassifyBean.ResultBean.PcosBean(
                            subCategorys
                        )
                    )
                }
            }
            productClassifyProductAdapter.notifyDataSetChanged()
        }


    }

    private fun initView() {
        UI_BackBtn.setOnClickListener {

        }
        // context!! requires the fragment to be attached, which holds during onViewCreated.
        productClassifyTagAdapter = ProductClassifyTagAdapter(context!!, dataList)
        productClassifyTagAdapter.setOnItemClickListener { adapter, view, position ->
            refreshProductData(position)
        }
        UI_productClassifyTag.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        UI_productClassifyTag.adapter = productClassifyTagAdapter

        UI_productClassifyProduct.layoutManager = GridLayoutManager(context, 3)
        productClassifyProductAdapter = ProductClassifyProductAdapter(context!!, productList)
        // The empty layout is attached to the grid's parent and appears while productList has no
        // rows.
        productClassifyProductAdapter.setEmptyView(
            R.layout.empty_layout,
            UI_productClassifyProduct.parent as ViewGroup
        )
        productClassifyProductAdapter.setOnItemClickListener { adapter, view, position ->
            if (!productList[position].isHeader) {
                val intent = Intent()
                intent.setClass(requireContext(), SearchProductActivity::class.java)
                intent.putExtra(
                    "ProductName",
                    productList[position].t.categoryName
                )
                ActivityUtils.startActivity(intent)
            }
        }
        UI_productClassifyProduct.adapter = productClassifyProductAdapter

        // The error view starts hidden and is shown only by a failed load.
        showNetworkErr(false)
        // Retry runs the same load again, which replaces dataList and resets the selection to the
        // first category.
        UI_RefreshBtn.setOnClickListener {
            (activity as BaseActivity).showProgress()
            initData()
        }
    }

    fun showNetworkErr(isShow: Boolean) {
        UI_CommonNetworkErr.visibility = if (isShow) View.VISIBLE else View.GONE
    }


}
