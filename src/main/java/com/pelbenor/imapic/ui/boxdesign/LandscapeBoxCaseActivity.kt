/*
 * Shows the user's rendered photos and albums in a full-screen landscape screen with two tabs. The
 * photo tab shows one server tree as three grids (day, month, year), each built from header rows
 * and photo rows. The album tab lists albums that can be opened, added or deleted. actionState,
 * pageIndex and photoPage pick the visible views and adapter modes, and selectPhotoList carries
 * the chosen photos between the grid, the delete call and the add-to-album event. A Handler loop
 * polls the rendering-wait count and reloads the photos whenever that count changes.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxAlbumAdapter
import com.pelbenor.imapic.adapter.LandcsapeBoxPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.bean.BoxPhotoBean
import com.pelbenor.imapic.bean.BoxPhotoRenderingBean
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.ZZPics
import com.pelbenor.imapic.bean.ZZPicsBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.config.RefreshAlbumEvent
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_landscape_box_case.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class LandscapeBoxCaseActivity : BaseActivity() {

    /**
     * The three photo adapters share the grid click and mode logic; each one wraps a different
     * list (yearList, dayList or monthList) and gets a span count equal to its grid's column
     * count.
     */
    lateinit var boxPhotoYearAdapter: LandcsapeBoxPhotoAdapter
    lateinit var boxPhotoDayAdapter: LandcsapeBoxPhotoAdapter
    lateinit var boxPhotoMonthAdapter: LandcsapeBoxPhotoAdapter
    /**
     * Values 0 and 1 belong to the photo tab (normal, select) and 2 and 3 to the album tab
     * (normal, edit). UI_Action toggles only within a pair, and setPageUI resets this to 0 or 2.
     */
    private var actionState = 0//1选择，2编辑相册
    /**
     * Written only by setPageUI. It decides which list the swipe refresh reloads, and whether a
     * photo refresh may reapply the photo page.
     */
    private var pageIndex = 0//0作品 1相册
    lateinit var  boxAlbumAdapter: BoxAlbumAdapter
    /**
     * Holds the Count value from the last rendering poll. A different value on the next poll
     * triggers a full photo reload. It starts at 0.
     */
    var lastRenderingCount = 0
    /**
     * UI_SpanText only raises this (0 to 1, 1 to 2). Tapping a month or year cell lowers it by one
     * level.
     */
    private var photoPage = 0//0天，1月2年
    /**
     * The three flat lists mix header rows (isHeader, a date label) with photo rows. They are
     * rebuilt together by loadPhotoData, and the rendering poll can put a placeholder block at
     * index 0 and 1.
     */
    private val dayList = ArrayList<MyBoxPhoto>()
    private val monthList = ArrayList<MyBoxPhoto>()
    private val yearList = ArrayList<MyBoxPhoto>()
    private val albumList = ArrayList<BoxAlbumBean.DataBean>()
    /**
     * Holds the same PicsBean objects as the dayList rows, so the isSelect flag and this list must
     * always be changed together.
     */
    private val selectPhotoList =ArrayList<HttpBoxPhotoBean.DataBean.PicsBean>()

    /**
     * The Handler is created during field init, so its runnables run on the thread that builds the
     * activity.
     */
    var handler: Handler = Handler()
    /**
     * Calls the rendering poll, then posts itself again, so once started it repeats about every 5
     * seconds. loadPhotoData starts it with an 8 second delay after each successful load.
     */
    var runnable: Runnable = object : Runnable {
        override fun run() {
            // handler自带方法实现定时器
            vrayRenderingWaitCount2Request()
            handler.postDelayed(this, (5 * 1000).toLong())
        }
    }

    /**
     * Enters full screen and inflates the layout, then wires the views before registering the
     * events, because the event handlers use the adapters. The progress shown here is hidden by
     * the loads that onStart starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_landscape_box_case)
        initView()
        initEvent()
        showProgress()
    }


    /**
     * Registers three RxBus listeners in compositeDisposable: album id (add the selection to that
     * album), photo refresh and album refresh.
     */
    private fun initEvent() {
        //添加选中相片到相册
        compositeDisposable.add(RxBus.get().register(AlbumIdEvent::class.java, Consumer {
            // Events whose type is 3 are ignored. Any other event with an empty selection also
            // does nothing, because of the size check below.
            if (it.type == 3) return@Consumer
            val zzPics=ZZPics()
            // Copies each selected photo's Id, CaseID, HouseTypeID and Image into the request
            // body.
            if(selectPhotoList.size>0){
                for(pic in selectPhotoList){
                    zzPics.pics.add(ZZPicsBean(pic.Id,pic.CaseID,pic.HouseTypeID,pic.Image))
                }
                // The id "-1" is the one loadAlbumData posts when the server returns no albums.
                // The selection is dropped and the user is sent to create an album (page 1, empty
                // albumId) with the three current lists.
                if (it.id == "-1") {
                    dayList.forEach { c -> c.t?.isSelect = false }
                    selectPhotoList.clear()
                    boxPhotoDayAdapter.notifyDataSetChanged()
                    hideProgress()
                    ToastUtils.showLong("暂无相册,请先创建")
                    //跳转到添加相册
                    val intent = Intent()
                    intent.putExtra("intentBoxPhoto", IntentBoxPhotoBean(dayList, monthList, yearList))
                    intent.putExtra("page", 1)
                    intent.putExtra("albumId", "")
                    intent.setClass(this@LandscapeBoxCaseActivity, LandscapeSelectBoxPhotoActivity::class.java)
                    ActivityUtils.startActivity(intent)
                } else {
                    // A real album id: the selected pictures are posted as JSON to
                    // addImgToRenderingAlbum.
                    zzPics.albumId=it.id
                    showProgress()
                    RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                    Gson().toJson(zzPics))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object :HttpObserver<SBBean>(){
                        // Clears the selection flags and the list when the request completes, even
                        // if the server did not report success; only the toast depends on success.
                        override fun onCompleted() {
                            dayList.forEach { c -> c.t?.isSelect = false }
                            selectPhotoList.clear()
                            boxPhotoDayAdapter.notifyDataSetChanged()
                            hideProgress()
                        }
                        override fun onSuccess(model: SBBean) {
                            if (model.success==1)
                                ToastUtils.showLong("添加成功")
                        }
                    })
                }
            }
        }))
        //重新加载图片
        compositeDisposable.add(RxBus.get().register(RefreshPhotoEvent::class.java, Consumer {
            // setPhotoPage reapplies the day/month/year visibility; only on the photo tab in normal mode,
            // since it would show UI_SpanText/UI_Action on the album tab or in select mode.
            loadPhotoData()
            if (pageIndex == 0 && actionState == 0) setPhotoPage()
        }))
        //重新加载相册
        compositeDisposable.add(RxBus.get().register(RefreshAlbumEvent::class.java, Consumer {
            // Reloads only the album list; the photo lists are untouched.
            loadAlbumData()
        }))
    }

    /**
     * Builds the refresh, tab, grid and album handlers, then opens the photo tab through
     * setPageUI(0), which also sets the initial action state.
     */
    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        // Reloads only the tab that is showing, based on pageIndex.
        UI_SwipeRefresh.setOnRefreshListener {
            if (pageIndex == 0)
                loadPhotoData()
            else
                loadAlbumData()
        }
        //返回
        UI_BackBtn.setOnClickListener {
            finish()
        }
/************************************************************************************/
        //作品
        UI_PhotoTab.setOnClickListener {
            setPageUI(0)
        }
        //相册
        UI_AlbumTab.setOnClickListener {
            setPageUI(1)
        }
        /************************************************************************************/
        UI_PhotoRecyclerDayView.layoutManager = GridLayoutManager(this, 3)
        UI_PhotoRecyclerMonthView.layoutManager = GridLayoutManager(this, 5)
        UI_PhotoRecyclerYearView.layoutManager = GridLayoutManager(this, 13)
        boxPhotoDayAdapter = LandcsapeBoxPhotoAdapter(this, dayList, 3, 0)
        boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerDayView.parent as ViewGroup)
        // Cells with Id -1 are the rendering placeholder and ignore clicks. Header rows ignore
        // clicks, and in select mode a photo toggles in or out of selectPhotoList.
        boxPhotoDayAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val boxPhoto = dayList[position]
                if (boxPhoto.t?.Id != -1) {
                    //选择模式
                    if (!boxPhoto.isHeader && actionState == 1) {
                        if (boxPhoto.t.isSelect) {
                            selectPhotoList.remove(boxPhoto.t)
                            boxPhoto.t.isSelect = false
                        } else {
                            selectPhotoList.add(boxPhoto.t)
                            boxPhoto.t.isSelect = true
                        }
                        adapter.notifyDataSetChanged()
                        //正常模式
                    } else if (!boxPhoto.isHeader && actionState == 0) {
                        val intent = Intent()
                        intent.putExtra("boxPhoto", boxPhoto.t)
                        intent.putExtra("type",0)
                        intent.setClass(this@LandscapeBoxCaseActivity, LandscapePhotoViewActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }
        }
        UI_PhotoRecyclerDayView.adapter = boxPhotoDayAdapter
        /************************************************************************************/
        boxPhotoMonthAdapter = LandcsapeBoxPhotoAdapter(this, monthList, 5, 0)
        boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerMonthView.parent as ViewGroup)
        // Tapping a month photo scrolls the day grid to the day row whose Id matches, then
        // switches back to the day view. Tapping a month header only switches views.
        boxPhotoMonthAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val m = monthList[position]
                if (m.t?.Id != -1) {
                    if (!m.isHeader) {
                        val d = dayList.first { c -> c.t != null && c.t.Id == m.t.Id }
                        UI_PhotoRecyclerDayView.smoothScrollToPosition(dayList.indexOf(d))
                    }
                    photoPage = 0
                    setPhotoPage()
                }
            }
        }
        UI_PhotoRecyclerMonthView.adapter = boxPhotoMonthAdapter
        /************************************************************************************/
        boxPhotoYearAdapter = LandcsapeBoxPhotoAdapter(this, yearList, 13, 0)
        boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerYearView.parent as ViewGroup)
        // Same pattern one level up: a year photo scrolls the month grid to the month row with the
        // same Id and shows the month view.
        boxPhotoYearAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val m = yearList[position]
                if (m.t?.Id != -1) {
                    if (!m.isHeader) {
                        val d = monthList.first { c -> c.t != null && c.t.Id == m.t.Id }
                        UI_PhotoRecyclerMonthView.smoothScrollToPosition(monthList.indexOf(d))
                    }
                    photoPage = 1
                    setPhotoPage()
                }
            }
        }
        UI_PhotoRecyclerYearView.adapter = boxPhotoYearAdapter
        // Moves day to month to year. On the year view the button is hidden, so photoPage 2 has no
        // case here.
        UI_SpanText.setOnClickListener {
            when (photoPage) {
                0 -> {
                    photoPage = 1
                    setPhotoPage()
                }
                1 -> {
                    photoPage = 2
                    setPhotoPage()
                }
            }
            // Applies the page again after the when; for states 0 and 1 this repeats the call made
            // inside it.
            setPhotoPage()
        }
        UI_PhotoRecyclerDayView.visibility=View.VISIBLE
        UI_PhotoRecyclerMonthView.visibility=View.GONE
        UI_PhotoRecyclerYearView.visibility=View.GONE
        setPhotoPanel()
        // The album grid uses 3 columns, and its adapter starts in mode 0 (not editing).
        boxAlbumAdapter= BoxAlbumAdapter(this,albumList,0)
        UI_AlbumRecyclerView.layoutManager=GridLayoutManager(this,3)
        boxAlbumAdapter.setEmptyView(R.layout.empty_layout,UI_AlbumRecyclerView.parent as ViewGroup)
        boxAlbumAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                ///跳转到相册
                val c=albumList[position]
                val intent = Intent()
                intent.putExtra("intentBoxPhoto", IntentBoxPhotoBean(dayList, monthList, yearList))
                intent.putExtra("albumId", c.Id.toString())
                intent.putExtra("albumName", c.AlbumName)
                intent.setClass(this@LandscapeBoxCaseActivity, LandscapeBoxAlbumPhotoActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
        // Only the UI_Delete child view acts. It sends a one-item JSON array holding the album Id
        // as a string.
        boxAlbumAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                if (view.id == R.id.UI_Delete) {
                    //删除相册
                    showProgress()
                    RetrofitManager.getInstance().apiService().delRenderingAlbum(
                            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                    Gson().toJson(arrayListOf(
                                            albumList[position].Id.toString())))).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object :HttpObserver<CommonV2Bean>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CommonV2Bean) {
                            if (model.success==1){
                                // Removes by the position captured at click time and animates only
                                // that row instead of rebuilding the grid.
                                albumList.removeAt(position)
                                adapter.notifyItemRemoved(position)
                            }else{
                                ToastUtils.showShort("删除失败")
                            }
                        }
                    })
                }
            }
        })
        UI_AlbumRecyclerView.adapter=boxAlbumAdapter
        //添加相册
        UI_AddAlbum.setOnClickListener {
            //跳转到添加相册
            val intent = Intent()
            // Passes all three photo lists and an empty albumId with page 1, the same extras used
            // when the server reports no albums.
            intent.putExtra("intentBoxPhoto", IntentBoxPhotoBean(dayList, monthList, yearList))
            intent.putExtra("page", 1)
            intent.putExtra("albumId", "")
            intent.setClass(this@LandscapeBoxCaseActivity, LandscapeSelectBoxPhotoActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        //编辑模式切换
        UI_Action.setOnClickListener {
            when (actionState) {
                0 -> actionState = 1
                1 -> actionState = 0
                2 -> actionState = 3
                3 -> actionState = 2
            }
            setActionStatePage()
        }
        setPageUI(0)
    }

    /**
     * Wires the select-mode panel, which is only visible when actionState is 1.
     */
    private fun setPhotoPanel() {
        //添加到相册
        UI_AddTo.setOnClickListener {
            if(selectPhotoList.size>0)
            ActivityUtils.startActivity(this,LandcsapeBoxAlbumAddActivity::class.java)
            else
                ToastUtils.showShort("至少选择一个添加")
        }
        //删除相片
        UI_Delete.setOnClickListener {
            // Sends the selected Ids as a JSON int array. On success it reloads the photos and
            // clears the selection, so the deleted rows and their flags disappear together.
            if (selectPhotoList.size > 0) {
                val temp=ArrayList<Int>()
                selectPhotoList.forEach {
                    temp.add(it.Id)
                }
                showProgress()
                RetrofitManager.getInstance().apiService().delRenderingImage(
                        RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(temp)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object :HttpObserver<ResponseBody>(){
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: ResponseBody) {
                                loadPhotoData()
                                dayList.forEach {
                                    it.t?.isSelect=false
                                }
                                selectPhotoList.clear()
                                boxPhotoDayAdapter.notifyDataSetChanged()
                            }
                        })
            } else {
                ToastUtils.showShort("至少选择一个删除")
            }
        }
    }

    /**
     * Sets the button label, the adapter mode and the visibility of related views for each action
     * state. States 0 and 1 change only the day adapter, and 2 and 3 only the album adapter.
     */
    private fun setActionStatePage() {
        when (actionState) {
            //正常模式
            0 -> {
                UI_Action.text = "选择"
                boxPhotoDayAdapter.mode = 0
                boxPhotoDayAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.VISIBLE
                UI_SpanText.visibility = View.VISIBLE
                UI_PhotoEditPanel.visibility = View.GONE
            }
            //选择模式
            1 -> {
                UI_Action.text = "完成"
                boxPhotoDayAdapter.mode = 1
                boxPhotoDayAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.GONE
                UI_SpanText.visibility = View.GONE
                UI_PhotoEditPanel.visibility = View.VISIBLE
            }
            2 -> {
                UI_Action.text = "编辑"
                boxAlbumAdapter.mode = 0
                boxAlbumAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.VISIBLE
            }
            3 -> {
                UI_Action.text = "完成"
                boxAlbumAdapter.mode = 1
                boxAlbumAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.GONE
            }
        }
    }

    /**
     * Hides both tab markers, then shows the chosen one. Switching tabs always leaves select or
     * edit mode, because actionState is reset to 0 or 2.
     */
    private fun setPageUI(index: Int) {
        UI_PhotoTag.visibility = View.GONE
        UI_AlbumTag.visibility = View.GONE
        pageIndex = index
        when (pageIndex) {
            0 -> {
                actionState = 0
                setActionStatePage()
                UI_SpanText.visibility=View.VISIBLE
                UI_PhotoTag.visibility = View.VISIBLE
                UI_PhotoRecyclerLayout.visibility = View.VISIBLE
                UI_AlbumRecyclerView.visibility = View.GONE
                // Brings back the grid chosen by the last photoPage, so returning to the photo tab
                // keeps the month or year view.
                setPhotoPage()
            }
            1 -> {
                actionState = 2
                setActionStatePage()
                UI_SpanText.visibility=View.GONE
                UI_AlbumTag.visibility = View.VISIBLE
                UI_PhotoRecyclerLayout.visibility = View.GONE
                UI_AlbumRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows exactly one of the three grids. UI_Action is visible only on the day view, so select
     * mode can only be entered there. The method does not look at pageIndex, which is why callers
     * guard it.
     */
    private fun setPhotoPage() {
        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE
        when (photoPage) {
            0 -> {
                UI_SpanText.visibility=View.VISIBLE
                UI_SpanText.text="月度"
                UI_Action.visibility=View.VISIBLE
                UI_PhotoRecyclerDayView.visibility = View.VISIBLE
            }
            1 -> {
                UI_SpanText.visibility=View.VISIBLE
                UI_SpanText.text="年度"
                UI_Action.visibility=View.GONE
                UI_PhotoRecyclerMonthView.visibility = View.VISIBLE
            }
            2 -> {
                UI_SpanText.visibility=View.GONE
                UI_Action.visibility=View.GONE
                UI_PhotoRecyclerYearView.visibility = View.VISIBLE
            }

        }
    }

    /**
     * Reloads both tabs every time the activity becomes visible, for example after returning from
     * an album or from the photo viewer.
     */
    override fun onStart() {
        super.onStart()
        loadPhotoData()
        loadAlbumData()
    }

    /**
     * Gets the albums. On success with a non-empty list it replaces albumList. An empty list
     * clears it and posts AlbumIdEvent("-1"). A null Data or a non-success response leaves
     * everything as it was.
     */
    private fun loadAlbumData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getRenderingAlbum().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object : HttpObserver<BoxAlbumBean>() {
            override fun onCompleted() {
                UI_SwipeRefresh.isRefreshing = false
                hideProgress()
            }

            override fun onSuccess(model: BoxAlbumBean) {
                // An empty album list empties albumList and posts AlbumIdEvent("-1"),
                // which the add-to-album handler reads as "no album yet". A non-success response
                // changes nothing.
                if (model.success == 1) {
                    if (model.Data != null) {
                        if (model.Data.size > 0) {
                            albumList.clear()
                            albumList.addAll(model.Data)
                            boxAlbumAdapter.notifyDataSetChanged()
                        } else {
                            albumList.clear()
                            boxAlbumAdapter.notifyDataSetChanged()
                            RxBus.get().post(AlbumIdEvent("-1"))
                        }
                    }
                }
            }

        })
    }

    /**
     * Gets the nested year, month and day tree, flattens it into the three lists, restores the
     * selection and then starts the rendering poll.
     */
    private fun loadPhotoData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getPicListV2().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<BoxPhotoBean>() {
            override fun onCompleted() {
                hideProgress()
                UI_SwipeRefresh.isRefreshing = false
            }

            override fun onSuccess(model: BoxPhotoBean) {
                if (model.success == 1) {
                    // All three lists are cleared before the Data null check, so a successful
                    // response with null Data leaves every grid empty.
                    yearList.clear()
                    monthList.clear()
                    dayList.clear()
                    if (model.Data != null) {
                        // For each year, the year header goes to yearList with the year's own
                        // pics, each month header with its pics goes to monthList, and each day
                        // header with its pics goes to dayList. For example, a year 2019 with
                        // month 3 and day 5 produces headers "2019年", "2019年3月" and "2019年3月5日".
                        for (y in model.Data) {
                            yearList.add(MyBoxPhoto(true, "", "${y.dt}年"))
                            for (c in y.pics) {
                                yearList.add(MyBoxPhoto(c))
                            }
                            for (m in y.subs) {
                                monthList.add(MyBoxPhoto(true, "", "${y.dt}年${m.dt}月"))
                                for (c in m.pics) {
                                    monthList.add(MyBoxPhoto(c))
                                }
                                for (d in m.subs) {
                                    dayList.add(MyBoxPhoto(true, "", "${y.dt}年${m.dt}月${d.dt}日"))
                                    for (c in d.pics) {
                                        dayList.add(MyBoxPhoto(c))
                                    }
                                }
                            }
                        }
                    }
                    boxPhotoMonthAdapter.notifyDataSetChanged()
                    boxPhotoYearAdapter.notifyDataSetChanged()
                    // The new rows are new objects, so the selection is linked again by Id. If Ids
                    // 7 and 12 were selected and 12 was deleted on the server, only the new Id 7
                    // row is flagged and kept.
                    val selectedIds = selectPhotoList.map { it.Id }
                    selectPhotoList.clear()
                    dayList.forEach { c ->
                        if (c.t != null && selectedIds.contains(c.t.Id)) {
                            c.t.isSelect = true
                            selectPhotoList.add(c.t)
                        }
                    }
                    boxPhotoDayAdapter.notifyDataSetChanged()
                    // Schedules the repeating poll and also polls at once, so the rendering
                    // placeholder can appear without waiting.
                    handler.postDelayed(runnable, 8000)
                    vrayRenderingWaitCount2Request()
                }
            }

        })
    }

    /**
     * 请求渲染中图
     */
    private fun vrayRenderingWaitCount2Request() {
        // Asks the server how many renders are still waiting. A change in the count reloads the
        // photos, and an unchanged count above zero inserts the placeholder cell.
        RetrofitManager.getInstance().apiService()
                .vrayRenderingWaitCount2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<BoxPhotoRenderingBean>() {

                    override fun onCompleted() {
                        UI_SwipeRefresh.isRefreshing = false
                        hideProgress()
                    }

                    override fun onSuccess(model: BoxPhotoRenderingBean) {
                        // Starting from lastRenderingCount 0, a count of 2 differs, so 2 is stored
                        // and the photos reload. That reload polls again, sees 2 equal to 2, and
                        // inserts the placeholder.
                        if (model.success == 1 && model.Data != null) {
                            //刷新渲染
                            if (lastRenderingCount != model.Data.Count) {
                                lastRenderingCount = model.Data.Count
                                // Cancels pending handler messages with what 0 before the reload,
                                // which posts the runnable again after it succeeds.
                                handler.removeMessages(0)
                                loadPhotoData()
                            } else {
                                //无进度时不显示
                                if (model.Data.Count > 0) {
                                    // The placeholder gets Id -1, so every grid click handler
                                    // skips it. It carries the server's type and count for the
                                    // adapter to draw.
                                    val pic = HttpBoxPhotoBean.DataBean.PicsBean()
                                    pic.type = model.Data.type
                                    pic.count = model.Data.Count
                                    pic.Id = -1
                                    // With empty lists, a header and the placeholder go in at
                                    // index 0 and 1 of all three lists.
                                    if (yearList == null || yearList.size == 0) {
                                        yearList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                        yearList.add(1, MyBoxPhoto(pic))
                                        monthList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                        monthList.add(1, MyBoxPhoto(pic))
                                        dayList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                        dayList.add(1, MyBoxPhoto(pic))
                                    } else {
                                        // Otherwise the block is inserted only if yearList does
                                        // not already start with the rendering header, so repeated
                                        // polls with the same count add it once per reload.
                                        if (!TextUtils.equals(yearList[0].date, "渲染图")) {
                                            yearList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                            yearList.add(1, MyBoxPhoto(pic))
                                            monthList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                            monthList.add(1, MyBoxPhoto(pic))
                                            dayList.add(0, MyBoxPhoto(true, "", "渲染图"))
                                            dayList.add(1, MyBoxPhoto(pic))
                                        }
                                    }
                                    boxPhotoDayAdapter.notifyDataSetChanged()
                                    boxPhotoMonthAdapter.notifyDataSetChanged()
                                    boxPhotoYearAdapter.notifyDataSetChanged()
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Removes handler messages with what 0 so that pending polls are dropped when the activity is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
    }

    /**
     * Reports this screen's resume and pause to the Umeng analytics agent.
     */
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Forwards every activity result to the Umeng share API.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMShareAPI.get( this ).onActivityResult( requestCode, resultCode, data)
    }
}
