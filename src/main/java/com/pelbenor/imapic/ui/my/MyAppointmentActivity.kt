/*
 * Shows the user's appointment requests in a scrolling list. The adapter is built around the
 * activity's own list. The screen then fetches the requests through Retrofit on an IO thread and
 * handles the response on the main thread. When the success flag is 1, the returned items are
 * appended to that shared list and the adapter is told to redraw; any other value shows a short
 * toast. Completion of the request hides the progress indicator.
 */
package com.pelbenor.imapic.ui.my

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup
import android.widget.ImageView
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.AppointmentAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AppointmentBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_my_appointment.*

class MyAppointmentActivity : BaseActivity() {

    lateinit var appointmentAdapter:AppointmentAdapter
    // The adapter keeps this same list instance, so refreshing means mutating it and notifying the
    // adapter; assigning a new list here would leave the adapter showing the old one.
    var appointmentData: ArrayList<AppointmentBean.DataBean> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_appointment)

        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        appointmentAdapter = AppointmentAdapter(this,appointmentData).apply {
            setOnItemClickListener { adapter, view, position ->

            }
            // The empty layout is attached to the RecyclerView's parent and appears whenever the
            // list has no items, including before the request returns.
            setEmptyView(R.layout.empty_layout,UI_RecyclerView.parent as ViewGroup)
        }
        // 20 dp of spacing, converted to pixels for this screen's density.
        UI_RecyclerView.addItemDecoration(CommonItemDecoration(dp2px(20, this), dp2px(20, this)))
        UI_RecyclerView.adapter = appointmentAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        // The fetch starts only after the lateinit adapter is assigned, because onSuccess calls
        // notifyDataSetChanged on it.
        refreshData()
    }

    private fun refreshData() {
        RetrofitManager.getInstance()
            .apiService()
            .MyRequestList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<AppointmentBean>() {
                override fun onSuccess(model: AppointmentBean) {
                    if (model.success==1) {
                        // Items are appended, not replaced, so each further call of refreshData
                        // would add the same requests again.
                        appointmentData.addAll(model.Data)
                        appointmentAdapter.notifyDataSetChanged()
                    }else{
                        ToastUtils.showShort("网络异常")

                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

}
