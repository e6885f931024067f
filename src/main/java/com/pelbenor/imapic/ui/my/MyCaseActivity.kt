/*
 * Shows the user's own 3D cases in two tabs, released and unreleased, each a RecyclerView whose
 * adapter is built over one of the two lists held here. Every onStart, and every pull-to-refresh,
 * calls initData, which fetches both lists and refills them in place before notifying their
 * adapters. Tapping a row copies its fields into a CaseListInfosBean and opens
 * MyLayoutPlanActivity, with a "Release" extra of 0 or 1. Tapping the upload control on an
 * unreleased row calls releaseCase3d and, on success, moves the row to the front of the released
 * list. A Case3dReleaseSuccessEvent from RxBus switches the view to the released tab.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.MyCaseReleaseAdapter
import com.pelbenor.imapic.adapter.MyCaseUnReleaseAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.MyCaseBean
import com.pelbenor.imapic.config.Case3dReleaseSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_case.*

class MyCaseActivity : BaseActivity() {
    lateinit var myCaseReleaseAdapter: MyCaseReleaseAdapter
    lateinit var myCaseUnReleaseAdapter: MyCaseUnReleaseAdapter
    // Starting tab, read from the "pageIndex" extra: 0 means released and 1 means unreleased.
    // Later tab taps do not update this field.
    var pageIndex = 0
    // Both lists are changed in place and never reassigned. Each is passed to its adapter in
    // initView, and click positions index straight into it, so a list and its adapter must stay in
    // the same order.
    var releaseDataList = arrayListOf<MyCaseBean.DataBean>()
    var unReleaseDataList = arrayListOf<MyCaseBean.DataBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_case)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // The registration goes into compositeDisposable so it is held with the activity's other
        // subscriptions and not dropped.
        compositeDisposable.add(
            RxBus.get().register(
                Case3dReleaseSuccessEvent::class.java,
                Consumer<Case3dReleaseSuccessEvent> {
                    // Only the visible tab changes here; no data is reloaded, so the released list
                    // updates only on the next initData.
                    setUITab(0)
                })
        )
    }

    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.golden)
        // The spinner starts off. The first load in onStart shows showProgress instead, and a
        // pull-to-refresh spinner is cleared by the second request's onCompleted in initData.
        UI_SwipeRefresh.isRefreshing = false
        UI_SwipeRefresh.setOnRefreshListener {
            initData()
        }
        UI_BackBtn.setOnClickListener {
            this.finish()
        }
        UI_ReleaseLayout.setOnClickListener {
            setUITab(0)
        }
        UI_UnReleaseLayout.setOnClickListener {
            setUITab(1)
        }
        // If the extra is missing, the current value 0 is kept, so the released tab opens.
        pageIndex = intent.getIntExtra("pageIndex", pageIndex)
        // setUITab only toggles selection and visibility, so calling it before the adapters are
        // attached is fine.
        setUITab(pageIndex)
        UI_ReleaseRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MyCaseActivity, LinearLayoutManager.VERTICAL,
                false)
        }
        myCaseReleaseAdapter = MyCaseReleaseAdapter(this@MyCaseActivity, releaseDataList)
        // The empty layout is attached to the RecyclerView's parent, and the cast throws if that
        // parent is not a ViewGroup.
        myCaseReleaseAdapter.setEmptyView(R.layout.empty_layout, ((UI_ReleaseRecyclerView.parent)) as ViewGroup)
        UI_ReleaseRecyclerView.adapter = myCaseReleaseAdapter
        myCaseReleaseAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent()
            // Reads the row from releaseDataList by the adapter position, which relies on the list
            // and adapter sharing one order.
            val InfosBean = releaseDataList[position]
            val caseListInfosBean = HouseTypeDetailBean.ResultBean.CaseListInfosBean()
            caseListInfosBean.caseId = InfosBean.CaseId
            caseListInfosBean.image = InfosBean.Image
            caseListInfosBean.caseName = InfosBean.CaseName
            caseListInfosBean.andriodCaseUrl = InfosBean.andriodCaseUrl
            caseListInfosBean.userId = InfosBean.UserId
            caseListInfosBean.nickname = InfosBean.NickName
            caseListInfosBean.avatar = InfosBean.Avatar
            caseListInfosBean.fabulousCount = InfosBean.FabulousCount
            caseListInfosBean.collectionCount = InfosBean.CollectionCount
            caseListInfosBean.commentCount = InfosBean.CommentCount
            caseListInfosBean.createDate = InfosBean.CreateDate
            caseListInfosBean.communityName = InfosBean.CommunityName
            caseListInfosBean.buildArea = InfosBean.BuildArea
            caseListInfosBean.houseInfo = InfosBean.HouseInfo
            caseListInfosBean.description = InfosBean.Description
            caseListInfosBean.isFabulous = InfosBean.FabulousCount
            caseListInfosBean.isCollect = InfosBean.CollectionCount
            intent.putExtra("plan",caseListInfosBean)
            // 0 marks a released case; the unreleased handler below sends 1.
            intent.putExtra("Release",0)
            intent.setClass(this, MyLayoutPlanActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_UnReleaseRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@MyCaseActivity, LinearLayoutManager.VERTICAL,
                false)
        }
        myCaseUnReleaseAdapter = MyCaseUnReleaseAdapter(this@MyCaseActivity, unReleaseDataList)
        myCaseUnReleaseAdapter.setEmptyView(R.layout.empty_layout, ((UI_UnReleaseRecyclerView.parent)) as ViewGroup)
        UI_UnReleaseRecyclerView.adapter = myCaseUnReleaseAdapter
        myCaseUnReleaseAdapter.setOnItemClickListener { adapter, view, position ->
            val caseListInfosBean = HouseTypeDetailBean.ResultBean.CaseListInfosBean()
            val infosBean = unReleaseDataList[position]
            caseListInfosBean.caseId = infosBean.CaseId
            caseListInfosBean.image = infosBean.Image
            caseListInfosBean.caseName = infosBean.CaseName
            caseListInfosBean.userId = infosBean.UserId
            caseListInfosBean.nickname = infosBean.NickName
            caseListInfosBean.avatar = infosBean.Avatar
            caseListInfosBean.fabulousCount = infosBean.FabulousCount
            caseListInfosBean.collectionCount = infosBean.CollectionCount
            caseListInfosBean.commentCount = infosBean.CommentCount
            caseListInfosBean.createDate = infosBean.CreateDate
            caseListInfosBean.communityName = infosBean.CommunityName
            caseListInfosBean.buildArea = infosBean.BuildArea
            caseListInfosBean.houseInfo = infosBean.HouseInfo
            caseListInfosBean.description = infosBean.Description
            caseListInfosBean.isFabulous = infosBean.FabulousCount
            caseListInfosBean.isCollect = infosBean.CollectionCount
            caseListInfosBean.andriodCaseUrl = infosBean.andriodCaseUrl
            val intent = Intent()
            intent.putExtra("plan", caseListInfosBean)
            intent.putExtra("Release", 1)
            intent.setClass(this, MyLayoutPlanActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        // Child clicks arrive here for any view the adapter registers, but only R.id.UI_Upload is
        // handled; other ids are ignored.
        myCaseUnReleaseAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.UI_Upload -> {
                    // The matching hideProgress is in onCompleted, so the overlay clears whether
                    // the server accepts or rejects the upload.
                    showProgress()
                    // The row object is taken at tap time; its position is found again only after
                    // the response arrives.
                    val item = unReleaseDataList[position]
                    RetrofitManager.getInstance().apiService().releaseCase3d(item.CaseId).subscribeOn(
                        Schedulers.io()).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<MyCaseBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: MyCaseBean) {
                            // Only Code 200 counts as success. Any other code shows the failure
                            // toast and leaves both lists as they were.
                            if (model.Code == 200) {
                                // Move the uploaded case to the top of the released list
                                val index = unReleaseDataList.indexOf(item)
                                if (index >= 0) {
                                    // Inserting at index 0 places the newly released case first.
                                    // For example, a released list [A, B] becomes [X, A, B].
                                    releaseDataList.add(0, item)
                                    // The item is looked up again, because the list may have
                                    // changed since the tap.
                                    adapter.remove(index)
                                }

                                // Both adapters are notified because the item left one list and
                                // joined the other.
                                adapter.notifyDataSetChanged()
                                myCaseReleaseAdapter.notifyDataSetChanged()
                                // Switches to the released tab so the user sees the moved case.
                                setUITab(0)
                                ToastUtils.showLong("上传成功")
                            } else {
                                ToastUtils.showLong("上传失败")
                            }
                        }
                    })
                }
            }

        }

    }

    private fun initData() {
        showProgress()
        // The last argument chooses the list: 1 fills the released list here, and 0 fills the
        // unreleased list below. The first two arguments are fixed, so each refresh sends the same
        // request.
        RetrofitManager.getInstance().apiService().getMy3DCase(1, 30, 1).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<MyCaseBean>() {
            // Left empty: the two requests run side by side, and only the second one's onCompleted
            // stops the spinner and hides the progress.
            override fun onCompleted() {

            }

            override fun onSuccess(model: MyCaseBean) {
                // If the code is not 200, the old contents stay on screen instead of being
                // cleared.
                if (model.Code == 200) {
                    releaseDataList.clear()
                    releaseDataList.addAll(model.Data)
                    myCaseReleaseAdapter.notifyDataSetChanged()
                }
            }
        })
        RetrofitManager.getInstance().apiService().getMy3DCase(1, 30, 0).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<MyCaseBean>() {
            override fun onCompleted() {
                // Stops the pull-to-refresh spinner once the unreleased request finishes, whether
                // or not the released request has finished.
                UI_SwipeRefresh.isRefreshing = false
                hideProgress()
            }

            override fun onSuccess(model: MyCaseBean) {
                if (model.Code == 200) {
                    unReleaseDataList.clear()
                    unReleaseDataList.addAll(model.Data)
                    myCaseUnReleaseAdapter.notifyDataSetChanged()
                }
            }
        })
    }

    // Only 0 and 1 are handled; any other index leaves the tabs as they are.
    private fun setUITab(index: Int) {
        when (index) {
            0 -> {
                UI_ReleaseText.isSelected = true
                UI_ReleaseView.visibility = View.VISIBLE
                UI_UnReleaseText.isSelected = false
                UI_UnReleaseView.visibility = View.GONE
                UI_ReleaseRecyclerView.visibility = View.VISIBLE
                UI_UnReleaseRecyclerView.visibility = View.GONE
            }
            1 -> {
                UI_ReleaseText.isSelected = false
                UI_ReleaseView.visibility = View.GONE
                UI_UnReleaseText.isSelected = true
                UI_UnReleaseView.visibility = View.VISIBLE
                UI_ReleaseRecyclerView.visibility = View.GONE
                UI_UnReleaseRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Reloading in onStart refreshes both lists each time the activity becomes visible, for
        // example when returning from MyLayoutPlanActivity.
        initData()
    }

}
