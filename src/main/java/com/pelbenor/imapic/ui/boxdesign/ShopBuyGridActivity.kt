/*
 * Shows a two-column grid of products returned by the server for the name passed in the launching
 * intent, and opens product details when a cell is tapped. onCreate runs initView before initData,
 * so name is read from the intent before the request uses it. The adapter and the request callback
 * share shopBuyBeanList: a successful response appends to that list and then notifies the adapter
 * to redraw.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.ShopBuyGridAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ShopBuyBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_shop_buy_grid.*

import okhttp3.ResponseBody

class ShopBuyGridActivity : BaseActivity() {
    private lateinit var shopBuyGridAdapter: ShopBuyGridAdapter
    /**
     * The adapter is given this same list instance, so adding items here and calling
     * notifyDataSetChanged is how the grid gets its data.
     */
    private val shopBuyBeanList = ArrayList<ShopBuyBean.DataBean>()
    private var name = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_buy_grid)
        initView()
        initData()
    }

    private fun initView() {
        name = intent.getStringExtra("name")
        UI_IvBack.setOnClickListener {
            finish()
        }
        shopBuyGridAdapter = ShopBuyGridAdapter(this, shopBuyBeanList).apply {
            // The empty layout stays visible while the list is empty, which covers loading, a
            // failed request, and a response whose success is not 1.
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(
                    adapter: BaseQuickAdapter<*, *>?,
                    view: View?,
                    position: Int
                ) {
                    val intent = Intent()
                    intent.setClass(context, ProductDetailsActivity::class.java)
                    // The position indexes the activity's list directly, because the adapter
                    // renders that same list.
                    intent.putExtra("productId", shopBuyBeanList[position].ProductId)
                    ActivityUtils.startActivity(intent)
                }
            })
        }
        UI_RecyclerView.apply {
            adapter = shopBuyGridAdapter
            // Both spacing arguments are 4dp, converted to pixels for this screen's density.
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(
                        4,
                        context
                    ), dp2px(4, context)
                )
            )
            layoutManager = GridLayoutManager(this@ShopBuyGridActivity, 2)
        }

        UI_RecyclerView.adapter = shopBuyGridAdapter
    }

    private fun initData() {
        // The spinner stays up until onCompleted hides it.
        showProgress()

        RetrofitManager
            .getInstance().apiService().productBuyList(name)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<ResponseBody>() {

                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    val ret=model.string().trim()
                    val productBaseBean = Gson().fromJson(ret, ShopBuyBean::class.java)
                    // Only success == 1 adds items, and addAll appends rather than replacing, so
                    // the list holds one response because initData runs once per onCreate.
                    if (productBaseBean.success == 1) {

                        shopBuyBeanList.addAll(productBaseBean.Data)
                        shopBuyGridAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

}
