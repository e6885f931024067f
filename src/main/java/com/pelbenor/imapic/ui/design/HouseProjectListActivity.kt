/*
 * Shows a filterable list of house plan cases loaded from the server, with tabs for the case type,
 * New/Hot sort buttons and a style popup. onCreate first builds the views and default filter state
 * in initView, then initData reads the house, community and layout ids from the launching intent
 * and loads the style options. Each filter change updates its id field and calls refreshData,
 * which replaces the contents of planDataList, the list shared with the adapter. refreshData also
 * runs on every onStart, so returning to this screen reloads the list. Tapping a row opens
 * LayoutPlanActivity with that plan.
 */
package com.pelbenor.imapic.ui.design

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.HouseProjectListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HouseTypeDetailBean
import com.pelbenor.imapic.bean.LayoutPlanBean
import com.pelbenor.imapic.bean.PlanStyleBean
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.popup.HouseProjectStylePop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_house_project_list.*

class HouseProjectListActivity : BaseActivity() {
    lateinit var houseProjectListAdapter: HouseProjectListAdapter
    private var sortId: Int = 0 //"0:NEW 1:Hot "
    private var styleId: Int = 0
    private var typeId: Int = 0   //"1:userCase 0:officialCase "
    private var houseTypeId: Int = -1 //"房型Id"
    // Each of these ids stays -1 when the intent has no matching extra, and -1 is then sent in the
    // request as it is.
    private var communityId: Int = -1 //"小区Id"
    private var layoutId: Int = -1 //"户型Id"
    // The adapter holds this same instance, so refreshes change its contents in place instead of
    // reassigning the field.
    private val planDataList = ArrayList<HouseTypeDetailBean.ResultBean.CaseListInfosBean>()
    // Passed to the style popup when it opens, so a popup opened before the style request returns
    // gets whatever the list holds at that moment, possibly nothing.
    var styleDataList = ArrayList<PlanStyleBean.ResultBean>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_project_list)
        initView()
        initData()
    }

    private fun initData() {
        // This runs inside onCreate, before onStart calls refreshData, so the first request
        // already uses the ids from the intent.
        houseTypeId = intent.getIntExtra("houseTypeId", houseTypeId)
        communityId = intent.getIntExtra("communityId", communityId)
        layoutId = intent.getIntExtra("layoutId", layoutId)
        showProgress()
        RetrofitManager.getInstance().apiService().getStyleByHouse().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<PlanStyleBean>() {
                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onNext(t: PlanStyleBean) {
                        // An unsuccessful response leaves the previous styles in place, and the
                        // progress indicator is still hidden by onComplete.
                        if (t.success) {
                            styleDataList.clear()
                            styleDataList.addAll(t.result)
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                    }
                })
    }

    override fun onStart() {
        super.onStart()
        refreshData()
    }

    internal fun refreshData() {
        showProgress()
        // Passes the ids and filters together with the fixed values 1 and 20, so every refresh
        // requests the same fixed batch under the current filters.
        RetrofitManager.getInstance().apiService().getCaseListByHouse(communityId, houseTypeId, layoutId, 1, 20, typeId, styleId, sortId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : DisposableObserver<LayoutPlanBean>() {
                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onNext(t: LayoutPlanBean) {
                        if (t.success) {
                            // Clearing before adding keeps the list from accumulating results
                            // across refreshes; an unsuccessful response or an error leaves the
                            // old rows showing.
                            planDataList.clear()
                            planDataList.addAll(t.result)
                            houseProjectListAdapter.notifyDataSetChanged()
                        }
                    }

                    override fun onError(e: Throwable) {
                        hideProgress()
                    }
                })
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        UI_DesignerText.setOnClickListener { setUITab(0) }
        UI_UserText.setOnClickListener { setUITab(1) }
        UI_New.setOnClickListener {
            // Tapping the sort that is already active does nothing, which avoids a repeated
            // request.
            if (sortId == 0) return@setOnClickListener
            UI_New.isSelected = true
            UI_Hot.isSelected = false
            sortId = 0
            refreshData()
        }
        UI_Hot.setOnClickListener {
            if (sortId == 1) return@setOnClickListener
            UI_New.isSelected = false
            UI_Hot.isSelected = true
            sortId = 1
            refreshData()
        }
        UI_Style.setOnClickListener {
            // The callback receives the chosen style id; unlike the sort and tab handlers there is
            // no same-value check, so choosing the current style still reloads.
            HouseProjectStylePop(this@HouseProjectListActivity, styleDataList) {
                styleId = it
                refreshData()
            }
                    .setContentView(R.layout.down_house_project_style)
                    .setHeight(SizeUtils.dp2px(135f))
                    .setWidth(SizeUtils.dp2px(360f))
                    .setFocusAndOutsideEnable(true)
                    .createPopup()
                    .showAsDropDown(UI_Style)
        }
        houseProjectListAdapter = HouseProjectListAdapter(this@HouseProjectListActivity, planDataList).apply {

            // Shown in the list's parent whenever planDataList is empty, including before the
            // first response arrives.
            setEmptyView(R.layout.empty_layout, UI_HouseProjectRecyclerView.parent as ViewGroup)
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, view: View?, position: Int) {
                    val intent = Intent()
                    // The position indexes planDataList directly, which matches the adapter
                    // because both share the same list.
                    intent.putExtra("plan", planDataList[position])
                    intent.setClass(this@HouseProjectListActivity, LayoutPlanActivity::class.java)
                    ActivityUtils.startActivity(intent)
                }
            }
        }
        UI_HouseProjectRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        UI_HouseProjectRecyclerView.adapter = houseProjectListAdapter
        // These defaults must match the initial field values, because the guards in setUITab and
        // the sort listeners compare against those fields.
        UI_DesignerText.isSelected = true
        UI_UserText.isSelected = false
        typeId = 0
        UI_New.isSelected = true
        UI_Hot.isSelected = false
        sortId = 0
    }

    private fun setUITab(tabIndex: Int) {
        // Selecting the current tab is ignored, and any index other than 0 or 1 matches no branch,
        // so nothing changes.
        if (tabIndex == typeId) return
        when (tabIndex) {
            0 -> {
                UI_DesignerText.isSelected = true
                UI_UserText.isSelected = false
                typeId = 0
                refreshData()
            }
            1 -> {
                UI_DesignerText.isSelected = false
                UI_UserText.isSelected = true
                typeId = 1
                refreshData()
            }
        }
    }
}
