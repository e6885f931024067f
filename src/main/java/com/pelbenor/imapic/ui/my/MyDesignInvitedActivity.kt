/*
 * Shows the current user's design invitations, loaded in a single InvitationList request with no
 * paging. invitedBeans is the list the adapter was built on, so refreshData clears and refills it
 * in place and then notifies the adapter. A child click on a row opens DesignInvitedDetailActivity
 * for that row's orderid with request code 100. Any result coming back from there runs refreshData
 * again.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.ImageView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DesignInvitedAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DesignInvitedBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.view.CommonItemDecoration

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MyDesignInvitedActivity : BaseActivity() {

    lateinit var designInvitedAdapter: DesignInvitedAdapter
    /**
     * This is the adapter's backing list, so it must be changed in place and never reassigned, or
     * the adapter will not show the new rows.
     */
    var invitedBeans = arrayListOf<DesignInvitedBean.DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_design_invited)
        initView()
    }

    private fun initView() {

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

        designInvitedAdapter = DesignInvitedAdapter(this, invitedBeans)
        // The orderid is read from the adapter's data at the clicked position, which is the same
        // list as invitedBeans.
        designInvitedAdapter.setOnItemChildClickListener { adapter, _, position ->
            ActivityUtils.startActivityForResult(this@MyDesignInvitedActivity, Intent().setClass(this@MyDesignInvitedActivity, DesignInvitedDetailActivity::class.java)
                    .putExtra("orderid", (adapter.data[position] as DesignInvitedBean.DataBean).orderid), 100)
        }
        designInvitedAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_RecyclerView).parent as ViewGroup)

        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            // 20dp is converted to pixels and passed as both spacing arguments of
            // CommonItemDecoration.
            addItemDecoration(CommonItemDecoration(dp2px(20, this@MyDesignInvitedActivity), dp2px(20, this@MyDesignInvitedActivity)))
            adapter = designInvitedAdapter
            layoutManager = LinearLayoutManager(this@MyDesignInvitedActivity)
        }

        refreshData()
    }

    private fun refreshData() {
        RetrofitManager.getInstance().apiService().InvitationList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<DesignInvitedBean>() {
            override fun onCompleted() {
                hideProgress()
            }

            override fun onSuccess(model: DesignInvitedBean) {
                // success is compared with 1; any other value keeps the current rows and shows a
                // generic network-error toast.
                if (model.success == 1) {
                    invitedBeans.clear()
                    invitedBeans.addAll(model.Data)
                    designInvitedAdapter.notifyDataSetChanged()
                } else {
                    ToastUtils.showShort("网络异常")
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Reloads on every returning result, whatever the requestCode or resultCode, so changes
        // made on the detail screen show up in the list.
        refreshData()
    }
}
