/*
 * Shows a paged list of guidance cases that can be filtered by space layout and sorted, loaded
 * over Retrofit with RxJava. onViewCreated runs initView to build the adapters, the layout popup
 * and the click handlers, then initData loads the spaces, labels the space buttons and starts the
 * first list load. Every filter change (sort tab, layout pick in the popup, swipe-to-refresh,
 * initDefault) ends in refreshListData(false), which restarts at page 1. The adapter's load-more
 * calls refreshListData(true) for the next page. layoutId, spaceId and sortId are the query
 * parameters shared by all these paths.
 */
package com.pelbenor.imapic.ui.main

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.alibaba.android.arouter.launcher.ARouter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GuidanceListAdapter
import com.pelbenor.imapic.adapter.ShapeByGuidanceAdapter
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.CaseSpaceByGuiDanceBean
import com.pelbenor.imapic.bean.GuidanceListBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.checkLogin
import com.zyyoona7.popup.EasyPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_gui_dance.*

class GuiDanceFragment : BaseFragment() {

    // Layout filter sent to queryStrategyCase; set from the tapped popup item, set to the first
    // layout by initData, and reset to 0 by initDefault or by a second tap on the same layout.
    var layoutId = 0
    // Space filter sent with each query, taken from the tapped layout's ParentId; 0 after a reset,
    // and initData leaves it at 0.
    var spaceId = 0
    // Which space button opened the popup (0 hallway, 1 living room, 2 dining room, 3 bedroom); it
    // is also the index into shapeDataList and the state passed to setTypeTag.
    var typeTempLayoutTag = 0
    lateinit var popup: EasyPopup
    private lateinit var shapeByGuidanceAdapter: ShapeByGuidanceAdapter
    private lateinit var guidanceListAdapter: GuidanceListAdapter

    private val shapeDataList = ArrayList<CaseSpaceByGuiDanceBean.DataBean>()
    private val guidanceDataList = ArrayList<GuidanceListBean.DataBean.ListBean>()


    // Next page to request; reset to 1 on refresh and raised only after a successful reply, so a
    // failed load-more asks for the same page again.
    private var pageIndex = 1
    // Counts refreshes; a response whose request started before the latest refresh is ignored.
    private var requestSeq = 0

    // Sort order sent with each query, using the same values 1 to 5 as setFiltrateState's state.
    private var sortId = 1

    // Layout last picked, or -1 when none is; setTypeTag compares against it to detect a repeated
    // tap.
    var tempLayoutShape = -1


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gui_dance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before initData, because initData's callback calls refreshListData,
        // which uses the lateinit guidanceListAdapter created in initView.
        initView()
        initData()
    }

    // Public reset to the unfiltered default sort; the query restarts before the button states are
    // updated, which is fine because the reply arrives later on the main thread.
    fun initDefault() {
        layoutId = 0
        spaceId = 0
        sortId = 1
        tempLayoutShape = -1
        refreshListData(false)
        UI_FiltrateDefault.isSelected = true
        UI_FiltrateNew.isSelected = false
        UI_FiltrateHot.isSelected = false
        UI_FiltratePrice.isSelected = false

        UI_Hallway.isSelected = false
        UI_LivingRoom.isSelected = false
        UI_BedRoom.isSelected = false
        UI_DiningRoom.isSelected = false


    }


    private fun initView() {
        /** popup布局文件*/
        val popupView = layoutInflater.inflate(R.layout.popup_guidance, null) as ConstraintLayout

        /** 创建EasyPopup*/
        popup = EasyPopup.create()
            //设置布局文件
            .setContentView(popupView)
            // 设置宽
            .setWidth(ScreenUtils.getScreenWidth())
            // 设置外部是否可点击以及取消
            .setFocusAndOutsideEnable(true)
            .apply()

        shapeByGuidanceAdapter = ShapeByGuidanceAdapter(layoutId, ArrayList()).apply {
            setOnItemClickListener { adapter, _, position ->
                layoutId = (adapter.data[position] as CaseSpaceByGuiDanceBean.DataBean.SpaceLayoutsBean).Id
                spaceId = (adapter.data[position] as CaseSpaceByGuiDanceBean.DataBean.SpaceLayoutsBean).ParentId
                // selectId is computed before setTypeTag runs, because setTypeTag overwrites
                // tempLayoutShape. Example: layout 7 is already picked and is tapped again, so
                // selectId becomes 0 and the highlight clears.
                selectId = if (tempLayoutShape == layoutId) 0 else layoutId
                setTypeTag(typeTempLayoutTag, layoutId)
                notifyDataSetChanged()
                popup.dismiss()
            }
        }

        (popupView.getChildAt(0) as RecyclerView).apply {
            layoutManager = GridLayoutManager(requireContext(), 3)
            adapter = shapeByGuidanceAdapter
        }

        val listener = View.OnClickListener {
            when (it.id) {
                R.id.UI_FiltrateDefault -> setFiltrateState(1)
                R.id.UI_FiltrateNew -> setFiltrateState(2)
                R.id.UI_FiltrateHot -> setFiltrateState(3)
                // The price tab toggles direction: from any other sort it goes to 5 (up icon), a
                // second tap goes to 4 (drop icon), and a third tap goes back to 5.
                R.id.UI_FiltratePrice -> if (sortId == 5) setFiltrateState(4) else setFiltrateState(5)
                R.id.UI_Hallway -> {
                    typeTempLayoutTag = 0
                    // Each space button loads that space's layouts into the popup grid before
                    // showing it; the index must match the order of the spaces returned by
                    // queryCaseSpace.
                    shapeByGuidanceAdapter.setNewData(shapeDataList[0].SpaceLayouts)
                    popup.showAtAnchorView(UI_Hallway, 2, 0, 0, 0)

                }
                R.id.UI_LivingRoom -> {
                    typeTempLayoutTag = 1
                    shapeByGuidanceAdapter.setNewData(shapeDataList[1].SpaceLayouts)
                    popup.showAtAnchorView(UI_Hallway, 2, 0, 0, 0)
                }
                R.id.UI_BedRoom -> {
                    typeTempLayoutTag = 3
                    shapeByGuidanceAdapter.setNewData(shapeDataList[3].SpaceLayouts)
                    popup.showAtAnchorView(UI_Hallway, 2, 0, 0, 0)
                }
                R.id.UI_DiningRoom -> {
                    typeTempLayoutTag = 2
                    shapeByGuidanceAdapter.setNewData(shapeDataList[2].SpaceLayouts)
                    popup.showAtAnchorView(UI_Hallway, 2, 0, 0, 0)
                }
            }
        }

        UI_FiltrateDefault.setOnClickListener(listener)
        UI_FiltrateNew.setOnClickListener(listener)
        UI_FiltrateHot.setOnClickListener(listener)
        UI_FiltratePrice.setOnClickListener(listener)

        UI_Hallway.setOnClickListener(listener)
        UI_LivingRoom.setOnClickListener(listener)
        UI_BedRoom.setOnClickListener(listener)
        UI_DiningRoom.setOnClickListener(listener)



        guidanceListAdapter = GuidanceListAdapter(activity, guidanceDataList).apply {
            setEnableLoadMore(true)
            // Load-more requests the page after the last one loaded, keeping the current filters.
            setOnLoadMoreListener({
                refreshListData(true)
            }, UI_RecyclerView)

            //设置空布局
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)

            setOnItemClickListener { adapter, _, position ->
                if (!checkLogin()) {
                    ActivityUtils.startActivity(LoginRegisterActivity::class.java)
                    return@setOnItemClickListener
                }
                // The case id is passed as the "caseid" extra to the routed details screen.
                ARouter.getInstance().build("/guidance/details/activity").withInt("caseid", (adapter.data.get(position) as GuidanceListBean.DataBean.ListBean).CaseId).navigation()
            }
        }

        (UI_RecyclerView as RecyclerView).apply {
            adapter = guidanceListAdapter
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        }

        (UI_SwipeRefreshLayout as SwipeRefreshLayout).apply {
            setColorSchemeResources(R.color.colorAccent)
            setOnRefreshListener { refreshListData(false) }
        }


    }

    // Marks only the chosen sort tab selected, swaps the price arrow for states 4 and 5, stores
    // the state as sortId and reloads from page 1.
    private fun setFiltrateState(state: Int) {
        UI_FiltrateDefault.isSelected = false
        UI_FiltrateNew.isSelected = false
        UI_FiltrateHot.isSelected = false
        UI_FiltratePrice.isSelected = false
        when (state) {
            1 -> UI_FiltrateDefault.isSelected = true
            2 -> UI_FiltrateNew.isSelected = true
            3 -> UI_FiltrateHot.isSelected = true
            4 -> {
                UI_FiltratePrice.isSelected = true
                val textView = UI_FiltratePrice.getChildAt(0) as TextView
                val drawable = resources.getDrawable(R.drawable.price_drop_icon)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, null, drawable, null)
            }
            5 -> {
                UI_FiltratePrice.isSelected = true
                val textView = UI_FiltratePrice.getChildAt(0) as TextView
                val drawable = resources.getDrawable(R.drawable.price_up_icon)
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                textView.setCompoundDrawables(null, null, drawable, null)
            }
        }
        sortId = state
        refreshListData(false)
    }

    // The state argument picks which space button to highlight, and shape is the layout id
    // compared with tempLayoutShape.
    fun setTypeTag(state: Int, shape: Int) {
        UI_Hallway.isSelected = false
        UI_LivingRoom.isSelected = false
        UI_BedRoom.isSelected = false
        UI_DiningRoom.isSelected = false

        // A second tap on the same layout resets layoutId and spaceId to 0 and tempLayoutShape to -1, leaves
        // every space button unselected, and reloads the list.
        if (tempLayoutShape == shape) {
            LogUtils.e("相同的")
            layoutId = 0
            spaceId = 0
            tempLayoutShape = -1
            refreshListData(false)
        } else {
            LogUtils.e("不同的")
            // A new layout is remembered so the next identical tap can be recognised as a reset.
            tempLayoutShape = shape
            when (state) {
                0 -> UI_Hallway.isSelected = true
                1 -> UI_LivingRoom.isSelected = true
                2 -> UI_DiningRoom.isSelected = true
                3 -> UI_BedRoom.isSelected = true
            }
            refreshListData(false)
        }
    }


    private fun initData() {
        RetrofitManager.getInstance().apiService().queryCaseSpace()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<CaseSpaceByGuiDanceBean>() {
                override fun onSuccess(model: CaseSpaceByGuiDanceBean) {
                    // The space list is replaced, not appended, so calling initData again leaves
                    // no duplicates.
                    shapeDataList.clear()
                    shapeDataList.addAll(model.Data)
                    UI_Hallway.isSelected = true
                    UI_FiltrateDefault.isSelected = true
                    // The first layout of the first space becomes the initial filter, matching the
                    // hallway button being marked selected.
                    layoutId = shapeDataList[0].SpaceLayouts[0].Id

                    // Up to four spaces get labels, written to the text of each button container's
                    // first child in order; if fewer spaces arrive, the remaining buttons keep
                    // their layout text.
                    shapeDataList.take(4).forEachIndexed { index, dataBean ->
                        val childAt = UI_SpaceLinearLayoutCompat.getChildAt(index) as ViewGroup
                        val childAt1 = childAt.getChildAt(0) as TextView
                        childAt1.text = dataBean.SpaceName
                    }

                    // The first list load starts only after the spaces arrive, so its query uses
                    // the layoutId set above.
                    refreshListData(false)
                }

                override fun onCompleted() {
                }

            })


    }


    private fun refreshListData(isMore: Boolean) {

        if (!isMore) {
            pageIndex = 1
            // Only refreshes bump the counter, so a load-more reply is also dropped if a refresh
            // began after it was sent. Example: a refresh runs with seq 1, the user changes the
            // sort (seq 2), and the seq-1 reply is then ignored.
            requestSeq++
        }
        val seq = requestSeq
        UI_SwipeRefreshLayout.isRefreshing = true
        RetrofitManager.getInstance().apiService().queryStrategyCase(layoutId, sortId, spaceId, pageIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<GuidanceListBean>() {
                override fun onSuccess(model: GuidanceListBean) {
                    if (seq != requestSeq) return
                    // success is compared as the string "1"; any other value counts as a failed
                    // reply.
                    if (model.success == "1") {
                        if (isMore) {
                            // The threshold of 20 items decides whether more pages may exist: 20
                            // or more keeps load-more active, fewer ends it, so an exact final
                            // page of 20 triggers one extra empty request.
                            if (model.Data.List.size >= 20) {
                                guidanceListAdapter.loadMoreComplete()
                            } else {
                                guidanceListAdapter.loadMoreEnd()
                            }
                            guidanceListAdapter.addData(model.Data.List)
                        } else {
                            // A refresh replaces the whole list instead of appending to it.
                            guidanceListAdapter.setNewData(model.Data.List)
                        }
                        pageIndex++
                        guidanceListAdapter.notifyDataSetChanged()
                        if (!isMore) {
                            // After a refresh the list scrolls back to the top so the new first
                            // results are visible.
                            UI_RecyclerView.smoothScrollToPosition(0)
                        }
                    } else {
                        if (isMore)
                            guidanceListAdapter.loadMoreFail()
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    guidanceListAdapter.loadMoreFail()
                }

                override fun onCompleted() {
                    // The refresh spinner is turned off here, whether the reply was used or
                    // ignored as stale.
                    UI_SwipeRefreshLayout.isRefreshing = false
                }

            })
    }


}
