/*
 * Shows a product-category screen whose title comes from the launching intent, loads all
 * categories over the network, and displays the category whose parentName equals that title as a
 * three-column grid of group headers and sub-category items. initView must run before initData,
 * because the network callback uses both the title and the adapter. The adapter and
 * refreshProductData share productList: it is rebuilt in place, then the adapter is notified.
 * Tapping a non-header item opens product search for that item's category name.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ProductClassifyProductAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductClassifyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.store.SearchProductActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shop_product_gategory.*

class ShopProductGategoryActivity : BaseActivity() {

    // Holds the "title" extra; matched against each category's parentName to choose what to show.
    private var title: String = ""
    // All categories from the last successful response; refreshProductData takes its selection
    // index from this list.
    private val dataList = ArrayList<ProductClassifyBean.ResultBean>()
    // The adapter's backing list, so it is cleared and refilled in place rather than replaced.
    private val productList = ArrayList<ProductClassifyBean.ResultBean.PcosBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_product_gategory)
        initView()
        initData()
    }

    lateinit var productClassifyProductAdapter: ProductClassifyProductAdapter
    private fun initView() {
        title = intent.getStringExtra("title")
        UI_TvTitle.text = title

        UI_RecyclerView.layoutManager = GridLayoutManager(this, 3)
        productClassifyProductAdapter =
                ProductClassifyProductAdapter(this, productList).apply {
                    this.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
                    this.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View?, position: Int) {
                            // The position indexes productList because the adapter was built on
                            // it. Header rows label a group and do nothing when tapped.
                            if (!productList[position].isHeader) {
                                val intent = Intent()
                                intent.setClass(this@ShopProductGategoryActivity, SearchProductActivity::class.java)
                                intent.putExtra("ProductName", productList[position].t.categoryName)
                                ActivityUtils.startActivity(intent)
                            }
                        }
                    })
                }

        UI_RecyclerView.adapter = productClassifyProductAdapter
        showNetworkErr(false)

        UI_IvBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })

    }

    private fun initData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getNewProductCategorys()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductClassifyBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductClassifyBean) {
                        // On an unsuccessful response dataList keeps its earlier contents, which
                        // are empty on the first load, so the loop below finds no match and the
                        // grid stays empty.
                        if (model.success) {
                            dataList.clear()
                            dataList.addAll(model.result)
                        } else {
                            showNetworkErr(true)
                        }
                        // If several categories match, each call clears productList, so only the
                        // last match is shown.
                        dataList.forEachIndexed { index, resultBean ->
                            if (TextUtils.equals(title, resultBean.parentName)) {
                                refreshProductData(index)
                            }
                        }
                        productClassifyProductAdapter.notifyDataSetChanged()
                    }
                })
    }

    // Flattens the selected category into header entries followed by their sub-categories
    private fun refreshProductData(index: Int) {
        productList.clear()
        if (dataList.size > 0) {
            for (item in dataList) {
                // This leaves exactly one category with isSelect set, the one at index.
                item.isSelect = false
            }
            dataList[index].isSelect = true
            for (header in dataList[index].pcos) {
                // Each group entry is reused as a header and each sub-category is wrapped in a new
                // PcosBean. For example, groups with 3 and 1 sub-categories give six entries: H,
                // s, s, s, H, s.
                header.isHeader = true
                productList.add(header)
                for (product in header.subCategorys) {
                    productList.add(ProductClassifyBean.ResultBean.PcosBean(product))
                    productClassifyProductAdapter.notifyDataSetChanged()
                }
            }
        }
    }
}
