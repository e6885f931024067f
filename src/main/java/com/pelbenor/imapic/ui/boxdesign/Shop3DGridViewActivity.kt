/*
 * Shows a two-column grid of 3D products loaded from get3DProductList, and tapping a cell opens
 * ProductDetailsActivity with that item's Id. onCreate calls initView before initData because the
 * success callback uses the lateinit adapter. The activity and the adapter share one list, so
 * appending to it and calling notifyDataSetChanged is how the grid fills. The progress indicator
 * is shown when the request starts and hidden in onCompleted.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.Shop3DAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.Shop3DBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shop_3d_gridview.*
import okhttp3.ResponseBody

class Shop3DGridViewActivity : BaseActivity(){

    /**
     * This same instance is passed to Shop3DAdapter, and click positions index into it. It is only
     * appended to, never cleared.
     */
    private val shop3DListBean = ArrayList<Shop3DBean.DataBean>()
    private lateinit var shop3DAdapter : Shop3DAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shop_3d_gridview)
        initView()
        initData()
    }

    private fun initView() {
        UI_IvBack.setOnClickListener {
            finish()
        }

        shop3DAdapter = Shop3DAdapter(this,shop3DListBean).apply {
            // empty_layout is placed in the RecyclerView's parent. If the request fails or success
            // isn't 1, the list stays empty.
            setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { _, _, position ->
                ActivityUtils.startActivity(Intent().apply {
                    setClass(context,ProductDetailsActivity::class.java)
                    putExtra("productId",shop3DListBean[position].Id)
                })
            }
        }

        UI_RecyclerView.apply {
            adapter = shop3DAdapter
            // The grid uses 4dp spacing both ways, turned into pixels for this context.
            addItemDecoration(CommonItemDecoration(4.dp2px(context),4.dp2px(context)))
            layoutManager = GridLayoutManager(this@Shop3DGridViewActivity,2)
        }
        UI_RecyclerView.adapter = shop3DAdapter
    }


    private fun initData() {
        showProgress()
        // subscribeOn moves the request to an io thread, and observeOn runs the callbacks on the
        // main thread, where the adapter is updated.
        RetrofitManager.getInstance().apiService().get3DProductList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    // The raw body is read as a string and trimmed, then parsed by Gson into
                    // Shop3DBean.
                    val result = model.string().trim()
                    val get3DProductBean = Gson().fromJson<Shop3DBean>(result, Shop3DBean::class.java)

                    // Any other success value leaves the grid unchanged and shows no message.
                    if (get3DProductBean.success == 1){
                        shop3DAdapter.apply {
                            shop3DListBean.addAll(get3DProductBean.Data)
                            notifyDataSetChanged()
                        }
                    }
                }
            })
    }

}
