/*
 * Shows a two-pane product catalogue: a vertical list of top-level categories beside a
 * three-column grid of the chosen category's sub-categories. initData fetches the categories once
 * into dataList. refreshProductData then flattens the chosen category into productList. Both
 * adapters read these lists by reference, so each change only needs a notifyDataSetChanged.
 * Selecting a tag re-runs refreshProductData, and tapping a non-header grid cell opens
 * SearchProductActivity with that name. initView must run before initData because the network
 * callback touches the lateinit adapters.
 */
package com.pelbenor.imapic.ui.store

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ProductClassifyProductAdapter
import com.pelbenor.imapic.adapter.ProductClassifyTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ProductClassifyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 类的简述：产品分类
 */
class ProductClassifyActivity : BaseActivity() {

    /**
     * Top-level categories shown by the tag adapter; replaced wholesale on each successful load,
     * and exactly one entry has isSelect set once refreshProductData has run.
     */
    val dataList = ArrayList<ProductClassifyBean.ResultBean>()

    /**
     * Flattened grid rows for the selected category: each pcos entry as a header followed by its
     * subCategorys wrapped as PcosBean items.
     */
    val productList = ArrayList<ProductClassifyBean.ResultBean.PcosBean>()

    val productAllList = ArrayList<ArrayList<ProductClassifyBean.ResultBean.PcosBean>>()

    lateinit var productClassifyTagAdapter: ProductClassifyTagAdapter

    lateinit var productClassifyProductAdapter: ProductClassifyProductAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_classify)
        initView()
        initData()
    }

    /**
     * 加载数据
     */
    private fun initData() {
        // The progress indicator shown here is hidden in onCompleted, not in onSuccess.
        showProgress()
        RetrofitManager.getInstance().apiService().getNewProductCategorys()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ProductClassifyBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: ProductClassifyBean) {
                        // On an unsuccessful response the old list is kept but still redrawn.
                        if (model.success) {
                            dataList.clear()
                            dataList.addAll(model.result)
                        }
                        productClassifyTagAdapter.notifyDataSetChanged()
                        // Guard needed because refreshProductData indexes dataList directly and
                        // would throw on an empty result; otherwise the first category is
                        // preselected.
                        if (dataList.isNotEmpty()) {
                            refreshProductData(0)
                        }
                        productClassifyProductAdapter.notifyDataSetChanged()
                    }
                })
    }

    /**
     * 刷新产品列表
     */
    private fun refreshProductData(index: Int) {
        productList.clear()
        dataList.forEach {
            it.isSelect = false
        }
        dataList[index].isSelect = true
        productClassifyTagAdapter.notifyDataSetChanged()
        // Example: pcos A with subs a1, a2 and pcos B with sub b1 yield five rows: A, a1, a2, B,
        // b1. isHeader is set on the original beans, so they stay flagged inside dataList too.
        dataList[index].pcos.forEach {
            it.isHeader = true
            productList.add(it)
            it.subCategorys.forEach {
                productList.add(ProductClassifyBean.ResultBean.PcosBean(it))
            }
        }
        productClassifyProductAdapter.notifyDataSetChanged()
    }

    /**
     * 初始化控件
     */
    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        productClassifyTagAdapter = ProductClassifyTagAdapter(this, dataList).apply {
            onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                refreshProductData(position)
            }
        }
        findViewById<RecyclerView>(R.id.UI_productClassifyTag).apply {
            this.layoutManager = LinearLayoutManager(this@ProductClassifyActivity, OrientationHelper.VERTICAL,
                    false)
            this.adapter = productClassifyTagAdapter
        }
        findViewById<RecyclerView>(R.id.UI_productClassifyProduct).apply {
            this.layoutManager = GridLayoutManager(this@ProductClassifyActivity, 3)
            productClassifyProductAdapter = ProductClassifyProductAdapter(this@ProductClassifyActivity, productList)
            adapter = productClassifyProductAdapter
            productClassifyProductAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                if (!productList[position].isHeader) {
                    val intent = Intent()
                    intent.setClass(this@ProductClassifyActivity, SearchProductActivity::class.java)
                    intent.putExtra("ProductName", productList[position].t.categoryName)
                    // The AR flag arrives here as a Boolean extra but is passed on as an Int, 1 or
                    // 0, and becomes 0 when the extra is absent.
                    intent.putExtra("AR", if (this@ProductClassifyActivity.intent.getBooleanExtra("AR", false)) 1 else 0)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
    }
}
