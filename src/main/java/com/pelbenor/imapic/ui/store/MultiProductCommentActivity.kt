/*
 * Lets the user write comments for several ordered products and posts them in one request.
 * initData fills dataList from the "productList" extra, and the adapter shows it because initView
 * gave it that same list. The Next button reads each item's comment from the list, turns every
 * item into a MultiProductBean and sends them as one JSON array. The screen closes on success.
 */
package com.pelbenor.imapic.ui.store

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MultiProductCommentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.MultiProductBean
import com.pelbenor.imapic.bean.OrderListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_multi_product_comment.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class MultiProductCommentActivity : BaseActivity() {

    var dataList: ArrayList<OrderListBean.ResultBean.OrderDetialsBean> = arrayListOf()

    lateinit var multiProductCommentAdapter: MultiProductCommentAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_product_comment)
        // initView must run first: initData calls notifyDataSetChanged on the lateinit adapter,
        // which throws if the adapter is not yet created.
        initView()
        initData()
    }

    private fun initView() {

        UI_BackBtn.setOnClickListener { finish() }

        multiProductCommentAdapter = MultiProductCommentAdapter(this,dataList)
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_RecyclerView.adapter = multiProductCommentAdapter



        UI_Next.setOnClickListener {

            var hasComment = false
            dataList.forEach {
                // isTrimEmpty treats a whitespace-only comment as empty, so at least one item
                // needs visible text.
                if (!StringUtils.isTrimEmpty(it.comment)){
                    hasComment = true
                }
            }


            if (!hasComment) {
                ToastUtils.showShort("至少评价一个商品")
                return@setOnClickListener
            }
            val json: ArrayList<MultiProductBean> = arrayListOf()
            // Every item is sent, including blank ones: with three products and one comment, the
            // body holds three entries, two of them without text.
            dataList.forEach() {
                val multiProductBean = MultiProductBean()
                multiProductBean.Content = it.comment
                multiProductBean.LikeType = 0
                multiProductBean.OrderId = it.orderID
                multiProductBean.ProductId = it.productID
                json.add(multiProductBean)
            }
            showProgress()

            RetrofitManager.getInstance().apiService()
                    .addOrderComment(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(json)))
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object :HttpObserver<ResponseBody>(){
                        override fun onSuccess(model: ResponseBody) {
                            finish()
                        }

                        // Hides the progress shown before the request once HttpObserver reports
                        // completion.
                        override fun onCompleted() {
                            hideProgress()
                        }

                    })
        }
    }

    private fun initData() {

        val parcelableArrayListExtra = intent.getParcelableArrayListExtra<OrderListBean.ResultBean.OrderDetialsBean>("productList")
        dataList.clear()
        dataList.addAll(parcelableArrayListExtra)
        multiProductCommentAdapter.notifyDataSetChanged()
        hideProgress()

    }


}
