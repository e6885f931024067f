/*
 * Shows server-fetched design cases as a vertical list of type groups, each followed by its cases,
 * and routes taps on a case to its details, comments, designer profile, share dialog or a collect
 * toggle. The adapter is given the same dataList object in initView, and fetchData clears and
 * refills that list in place, so initView (run from onCreate) must come before the first fetch in
 * onStart. Collect and uncollect requests change the tapped case in memory only after the server
 * call succeeds, then redraw that one row. After each load the groups are expanded so their cases
 * appear as rows beneath them.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.NewBoxCaseAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DesignCaseListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.design.CaseCommentActivity
import com.pelbenor.imapic.ui.design.WorkDetailsActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.user.UserDetailsActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.ResponseBody

class DesignHomeActivity : BaseActivity() {

    /**
     * Top-level entries are type groups only; their cases become visible rows when the adapter
     * expands the groups. It is cleared and refilled rather than reassigned, because the adapter
     * keeps this same reference.
     */
    var dataList: ArrayList<MultiItemEntity> = ArrayList()
    lateinit var newBoxCaseAdapter: NewBoxCaseAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_design_home)
        initView()
    }

    /**
     * Fetching here rather than in onCreate reloads the list every time the screen comes back into
     * view, for example after returning from a details or comment screen.
     */
    override fun onStart() {
        super.onStart()
        fetchData()
    }

    private fun initView() {
        newBoxCaseAdapter = NewBoxCaseAdapter(this, dataList)
        newBoxCaseAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                // The position indexes the adapter's flattened rows, which mix group headers and
                // cases, so a tap on a header fails the type check below and does nothing.
                var data = newBoxCaseAdapter.dataList[position] as MultiItemEntity
                if (data is DesignCaseListBean.DataBean.CaseListBean) {
                    var intent = Intent()
                    intent.setClass(this@DesignHomeActivity, WorkDetailsActivity::class.java)
                    intent.putExtra("caseId", data.CaseId)
                    ActivityUtils.startActivity(intent)
                }
            }
        })
        newBoxCaseAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                var data = newBoxCaseAdapter.dataList[position] as MultiItemEntity
                if (data is DesignCaseListBean.DataBean.CaseListBean) {
                    when (view!!.getId()) {
                        R.id.UI_ClickIcon -> {
                            // An IsCollection of 0 means the case is not yet collected, so the tap
                            // collects it; any other value sends the uncollect request instead.
                            if (data.IsCollection == 0) {
                                RetrofitManager.instance.apiService()
                                    .collectcase(data.CaseId, 2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        // Local state changes only here, on success, so a failed
                                        // request leaves the icon and count untouched; a count of
                                        // 5 becomes 6 and only this row is rebound.
                                        override fun onSuccess(model: ResponseBody) {
                                            data.IsCollection = 1
                                            data.CollectionCount += 1
                                            baseAdapter?.notifyItemChanged(position)
                                        }

                                        override fun onCompleted() {
                                        }
                                    })
                            } else {
                                RetrofitManager.instance.apiService()
                                    .calcelcollectcase(data.CaseId, 2)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(object : HttpObserver<ResponseBody>() {
                                        // The reverse of the collect branch: IsCollection returns
                                        // to 0 and a count of 6 drops back to 5, again only once
                                        // the server has answered.
                                        override fun onSuccess(model: ResponseBody) {
                                            data.IsCollection = 0
                                            data.CollectionCount -= 1
                                            baseAdapter?.notifyItemChanged(position)
                                        }

                                        override fun onCompleted() {
                                        }
                                    })
                            }
                        }
                        R.id.UI_ShareIcon -> {
                            // The dialog is built from this case's id and share link;
                            // showAllowingStateLoss lets it open even after the activity's state
                            // has been saved.
                            ShareDiaLog.createBuilder(this@DesignHomeActivity)
                                .setPageType(2)
                                .setPageTypeID(data.CaseId)
                                .setUrl(data.ShareLink)
                                .setTitle("我的设计")
                                .setContext("得见 - 家居场景化智能导购")
                                .showAllowingStateLoss()

                        }
                        R.id.UI_CommentIcon -> {
                            var intent = Intent()
                            intent.setClass(this@DesignHomeActivity, CaseCommentActivity::class.java)
                            intent.putExtra("caseId", data.CaseId)
                            ActivityUtils.startActivity(intent)
                        }
                        R.id.UI_UserAvatar -> {
                            var intent = Intent()
                            // DesingerId goes through toInt before it is put under "userId", so
                            // the extra is sent as an Int.
                            intent.putExtra("userId", data.DesingerId.toInt())
                            intent.setClass(this@DesignHomeActivity, UserDetailsActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        }
                    }
                }
            }
        })

        var UI_RecyclerView = findViewById<RecyclerView>(R.id.UI_RecyclerView)
        UI_RecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        UI_RecyclerView.adapter = newBoxCaseAdapter
        // The list is still empty at this point; fetchData calls expandAll again once groups have
        // arrived, and that later call is what shows the cases.
        newBoxCaseAdapter!!.expandAll()
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.UI_StartDesign).setOnClickListener {
            ActivityUtils.startActivity(MappingChooseActivity::class.java)
        }
        // Refresh shows progress and refetches, and the list is rebuilt through the same onSuccess
        // path used in onStart.
        findViewById<TextView>(R.id.UI_RefreshBtn).setOnClickListener {
            showProgress()
            fetchData()
        }
    }

    private fun fetchData() {
        showProgress()
        RetrofitManager.instance.apiService()
            .designCaseList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<DesignCaseListBean>() {

                override fun onSuccess(model: DesignCaseListBean) {
                    // Clearing first stops groups from piling up, since every onStart and every
                    // refresh appends the whole response again.
                    dataList.clear()
                    // Each group carries its cases as expandable sub items
                    for (typeData in model.Data) {
                        for (data in typeData.CaseList) {
                            typeData.addSubItem(data)
                        }
                        dataList.add(typeData)
                    }
                    // expandAll must run before notifyDataSetChanged so the case rows are inserted
                    // under their headers before the list redraws.
                    runOnUiThread {
                        newBoxCaseAdapter!!.expandAll()
                        newBoxCaseAdapter.notifyDataSetChanged()
                    }
                }

                // Balances the showProgress call in fetchData by hiding the indicator once the
                // request stream completes.
                override fun onCompleted() {
                    runOnUiThread { hideProgress() }
                }

            })
    }
}
