/*
 * Shows the floor-plan list for one residential compound and forwards the chosen plan to the next
 * screen. onCreate inflates the layout and calls initView, which reads the compound id, user id
 * and invitation flag from the launching Intent, wires up the list and then fetches data once
 * through refreshData. Fetched items are appended to houseTypeListData, the same list the adapter
 * was built on, so notifyDataSetChanged is enough to show them. A tapped item is passed on with
 * request code 101, and an OK result for that code is passed back to this screen's caller before
 * it closes.
 */
package com.pelbenor.imapic.ui.design

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.DecorationHouseTypeDetailAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DecorationHouseTypeDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.invited.InvitedDesignerActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_decoration_house_type_detail.*

class DecorationHouseTypeDetailActivity : BaseActivity() {
    // 户型列表adapter
    lateinit var decorationHouseTypeDetailAdapter: DecorationHouseTypeDetailAdapter
    // 小区id
    var xiaoquId: String = ""
    // 用户id
    var userId: String = ""
    // 是否是其他设计师邀请
    var isInvited = false
    // 户型列表数据
    var houseTypeListData = ArrayList<DecorationHouseTypeDetailBean.DataBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decoration_house_type_detail)
        initView()
    }

    /**
     * 初始化ui
     */
    private fun initView() {
        // xiaoquId is the only non-constant value refreshData sends to the server, so it must be
        // set before refreshData runs at the end of this method.
        xiaoquId = intent.getStringExtra("xiaoquId")
        userId = intent.getStringExtra("userId")

        // Defaults to false when the caller sent no flag, which routes taps to
        // DecorationInvitedActivity.
        isInvited = intent.getBooleanExtra("isInvited", false)

        // 关闭当前页面
        UI_BackBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }
        })
        // 设置adapter
        decorationHouseTypeDetailAdapter = DecorationHouseTypeDetailAdapter(this@DecorationHouseTypeDetailActivity, houseTypeListData)
        // Both branches send the same two extras, bean and userId, and differ only in the target
        // screen chosen by isInvited. The bean is cast from the adapter's data, so that data must
        // hold DataBean items.
        decorationHouseTypeDetailAdapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent()
            if (isInvited) { // 当前为其他设计师邀请
                intent.setClass(this@DecorationHouseTypeDetailActivity, InvitedDesignerActivity::class.java)
                intent.putExtra("bean", adapter.data[position] as DecorationHouseTypeDetailBean.DataBean)
                intent.putExtra("userId", userId)
            } else { // 当前为设计师
                intent.setClass(this@DecorationHouseTypeDetailActivity, DecorationInvitedActivity::class.java)
                intent.putExtra("bean", adapter.data[position] as DecorationHouseTypeDetailBean.DataBean)
                intent.putExtra("userId", userId)
            }
            // Request code 101 is the one onActivityResult checks before closing this screen.
            ActivityUtils.startActivityForResult(this@DecorationHouseTypeDetailActivity, intent, 101)
        }
        // The empty layout is attached to the RecyclerView's parent, so it shows until data
        // arrives or when the server returns no plans.
        decorationHouseTypeDetailAdapter.setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
        // 新增RecyclerView分割线
        UI_RecyclerView.addItemDecoration(CommonItemDecoration(4.dp2px(this), 4.dp2px(this)))
        UI_RecyclerView.adapter = decorationHouseTypeDetailAdapter
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        // Called once only: this screen has no refresh or paging, and the list is only ever
        // appended to.
        refreshData()
    }

    /**
     * 获取户型信息
     */
    private fun refreshData() {
        // The three zero arguments and the compound id go to getHuXingList. The request runs on
        // the io scheduler and the callbacks on the main thread, so the callbacks can touch views
        // directly.
        RetrofitManager.getInstance()
                .apiService()
                .getHuXingList(0, 0, 0, xiaoquId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<DecorationHouseTypeDetailBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: DecorationHouseTypeDetailBean) {
                        // Only success == 1 counts as a good response; any other value shows the
                        // toast and leaves the list unchanged.
                        if (model.success == 1) {
                            houseTypeListData.addAll(model.Data)
                            decorationHouseTypeDetailAdapter.notifyDataSetChanged()
                        } else {
                            ToastUtils.showShort("网络异常")
                        }
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // When the next screen returns OK for request 101, this screen reports OK to its own
        // caller and closes, so the chain of screens unwinds together.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
