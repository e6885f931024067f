/*
 * Shows the user's stored photos in three date-grouped grids (day, month and year) on one tab and
 * their albums on another, with selection, deletion and add-to-album actions. onCreate wires the
 * views and bus subscriptions, and onStart fetches both the photo tree and the album list into the
 * shared lists that the adapters draw from. Taps on UI_Action move actionState between view and
 * edit modes, while setPageUI and setPhotoPage decide which grid and controls are visible.
 * Selected photos collect in selectPhotoList until an album arrives through an AlbumIdEvent or
 * they are deleted. Network results are observed on the main thread, where the lists are changed
 * and the adapters notified.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxAlbumAdapter
import com.pelbenor.imapic.adapter.BoxPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoxAlbumBean
import com.pelbenor.imapic.bean.BoxPhotoBean
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.ZZPics
import com.pelbenor.imapic.bean.ZZPicsBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.album.BoxAlbumAddActivity
import com.pelbenor.imapic.ui.album.BoxAlbumPhotoActivity
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity

import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_my_box_case.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

/**
 * Relies on BaseActivity for compositeDisposable, the progress overlay and the network-error view
 * used below.
 */
class MyBoxCaseActivity : BaseActivity() {

    /**
     * These are lateinit, so reading one before initView assigns it throws.
     */
    lateinit var boxPhotoDayAdapter: BoxPhotoAdapter
    lateinit var boxPhotoMonthAdapter: BoxPhotoAdapter
    lateinit var boxPhotoYearAdapter: BoxPhotoAdapter
    lateinit var boxAlbumAdapter: BoxAlbumAdapter


    /**
     * Flat rows for the three grids, where each date group is a header row followed by its photo
     * rows, rebuilt together by loadPhotoData. The adapters are built over these same lists, so
     * code changes them in place and then calls notify.
     */
    private val dayList = arrayListOf<MyBoxPhoto>()
    private val monthList = arrayListOf<MyBoxPhoto>()
    private val yearList = arrayListOf<MyBoxPhoto>()
    /**
     * Albums from the last successful loadAlbumData, shown by boxAlbumAdapter.
     */
    private val albumList = arrayListOf<BoxAlbumBean.DataBean>()


    /**
     * Photos ticked in the day grid while actionState is 1. Each entry is the row's own t object,
     * so the row's isSelect flag and membership here are changed together.
     */
    private val selectPhotoList = arrayListOf<HttpBoxPhotoBean.DataBean.PicsBean>()

    // 0/1: photo selection off/on, 2/3: album editing off/on
    private var actionState = 0
    /**
     * Which photo grid is shown: 0 for day, 1 for month, 2 for year, applied by setPhotoPage.
     */
    private var photoPage = 0
    /**
     * Selected tab, 0 for photos and 1 for albums; it decides which list a pull-to-refresh
     * reloads.
     */
    var pageIndex = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_box_case)
        // initView runs first so the adapters exist before any bus event subscribed in initEvent
        // can notify them.
        initView()
        initEvent()
    }

    private fun initEvent() {
        // Fires when an album id is posted for the current selection; with an empty
        // selectPhotoList the event does nothing. Each selected photo is copied into a ZZPicsBean
        // of its ids and image for the request body.
        compositeDisposable.add(RxBus.get().register(AlbumIdEvent::class.java, Consumer<AlbumIdEvent> {
            val postData = ZZPics()
            if (selectPhotoList.size > 0) {
                selectPhotoList.forEach {
                    postData.pics.add(
                        ZZPicsBean(it.Id, it.CaseID, it.HouseTypeID, it.Image)
                    )
                }

                // For the id -1 the selection is dropped and a toast is shown.
                // SelectBoxPhotoActivity then opens on page 1 with an empty albumId and the three
                // current lists, the same launch as the UI_AddAlbum button.
                if (it.id == "-1") {
                    dayList.forEach { it.t?.isSelect = false }
                    selectPhotoList.clear()

                    boxPhotoDayAdapter.notifyDataSetChanged()
                    hideProgress()

                    ToastUtils.showLong("暂无相册,请先创建")

                    val boxPhotoBean = IntentBoxPhotoBean(dayList, monthList, yearList)
                    val intent = Intent()
                    intent.putExtra("intentBoxPhoto", boxPhotoBean)
                    intent.putExtra("page", 1)
                    intent.putExtra("albumId", "")
                    intent.setClass(this, SelectBoxPhotoActivity::class.java)
                    ActivityUtils.startActivity(intent)

                } else {
                    // Otherwise the pics are posted as JSON to that album. The toast appears only
                    // when success is 1, while the clearing in onCompleted does not look at that
                    // flag.
                    postData.albumId = it.id
                    showProgress()
                    RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(postData)
                        )
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<SBBean>() {
                            override fun onSuccess(model: SBBean) {
                                if (model.success == 1) ToastUtils.showLong("添加成功")
                            }

                            override fun onCompleted() {
                                dayList.forEach { it.t?.isSelect = false }
                                selectPhotoList.clear()
                                boxPhotoDayAdapter.notifyDataSetChanged()
                                hideProgress()
                            }
                        })
                }

            }

        }))

        // Lets other screens ask for the photo grids to be fetched again.
        compositeDisposable.add(RxBus.get().register(RefreshPhotoEvent::class.java, Consumer<RefreshPhotoEvent> {
            loadPhotoData()
        }))

        // The caller can force landscape through the isLandscape extra; without it the orientation
        // is left unchanged.
        val isLandscape = intent.getBooleanExtra("isLandscape", false)
        if (isLandscape) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE //设置为横屏
        }
    }


    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)
        // Refreshes only the visible tab; both loaders stop the spinner in onCompleted.
        UI_SwipeRefresh.setOnRefreshListener {
            if (pageIndex == 0) {
                loadPhotoData()
            } else {
                loadAlbumData()
            }
        }
        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_TabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // The tab position, 0 or 1, goes straight to setPageUI, which also resets actionState.
            override fun onTabSelected(p0: TabLayout.Tab) {
                setPageUI(p0.position)
            }
        })

        // Span counts 3, 4 and 9 make the grids denser from day to month to year, and each adapter
        // receives the same number.
        UI_PhotoRecyclerDayView.layoutManager = GridLayoutManager(this, 3)
        UI_PhotoRecyclerMonthView.layoutManager = GridLayoutManager(this, 4)
        UI_PhotoRecyclerYearView.layoutManager = GridLayoutManager(this, 9)


        boxPhotoDayAdapter = BoxPhotoAdapter(this, dayList, 3, 0)
        boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerDayView.parent as ViewGroup)
        // In selection mode (actionState 1) a tap toggles the photo's tick and its place in
        // selectPhotoList; in mode 0 it opens PhotoViewActivity with that photo and type 0. Header
        // rows ignore taps in both modes.
        boxPhotoDayAdapter.setOnItemClickListener { adapter, _, position ->
            val boxPhoto = dayList[position]
            if (!boxPhoto.isHeader && actionState == 1) {
                if (boxPhoto.t.isSelect) {
                    selectPhotoList.remove(boxPhoto.t)
                    boxPhoto.t.isSelect = false
                } else {
                    selectPhotoList.add(boxPhoto.t)
                    boxPhoto.t.isSelect = true
                }
                adapter.notifyDataSetChanged()
            } else if (!boxPhoto.isHeader && actionState == 0) {
                val intent = Intent()
                intent.putExtra("boxPhoto", boxPhoto.t)
                intent.putExtra("type", 0)
                intent.setClass(this, PhotoViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
        UI_PhotoRecyclerDayView.adapter = boxPhotoDayAdapter

        boxPhotoMonthAdapter = BoxPhotoAdapter(this, monthList, 4, 0)
        boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerMonthView.parent as ViewGroup)
        // A photo tap in the month grid finds the day-grid row with the same photo Id, scrolls the
        // day grid to it and switches back to the day view. A header tap only switches the view.
        boxPhotoMonthAdapter.setOnItemClickListener { _, _, position ->
            val boxPhoto = monthList[position]
            if (!boxPhoto.isHeader) {
                val j = dayList.first {
                    it.t?.Id == boxPhoto.t.Id
                }
                UI_PhotoRecyclerDayView.smoothScrollToPosition(dayList.indexOf(j))
            }

            photoPage = 0
            setPhotoPage()
        }
        UI_PhotoRecyclerMonthView.adapter = boxPhotoMonthAdapter

        boxPhotoYearAdapter = BoxPhotoAdapter(this, yearList, 9, 0)
        boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerYearView.parent as ViewGroup)
        // Works like the month grid one level up: the year grid scrolls the month grid to the
        // matching photo and shows it (photoPage 1).
        boxPhotoYearAdapter.setOnItemClickListener { _, _, position ->
            val boxPhoto = yearList[position]
            if (!boxPhoto.isHeader) {
                val j = monthList.first {
                    it.t?.Id == boxPhoto.t.Id
                }
                UI_PhotoRecyclerMonthView.smoothScrollToPosition(monthList.indexOf(j))
            }

            photoPage = 1
            setPhotoPage()
        }
        UI_PhotoRecyclerYearView.adapter = boxPhotoYearAdapter

        // Zooms out one level per tap, from day to month to year. setPhotoPage hides this button
        // in the year view, so no step past 2 is needed.
        UI_SpanTextLayout.setOnClickListener {
            if (photoPage == 0) {
                photoPage = 1
                setPhotoPage()
            } else if (photoPage == 1) {
                photoPage = 2
                setPhotoPage()
            }
            setPhotoPage()
        }

        // Starts on the day grid, matching photoPage 0, which setPageUI(0) below applies again
        // through setPhotoPage.
        UI_PhotoRecyclerDayView.visibility = View.VISIBLE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE

        setPhotoPanel()

        boxAlbumAdapter = BoxAlbumAdapter(this, albumList, 0)
        UI_AlbumRecyclerView.layoutManager = GridLayoutManager(this, 2)
        boxAlbumAdapter.setEmptyView(R.layout.empty_layout, UI_AlbumRecyclerView.parent as ViewGroup)
        // Opens BoxAlbumPhotoActivity for the album, passing its Id as a string and the three
        // photo lists bundled in IntentBoxPhotoBean.
        boxAlbumAdapter.setOnItemClickListener { _, _, position ->
            val data = albumList[position]
            val intent = Intent()
            val boxPhotoBean = IntentBoxPhotoBean(dayList, monthList, yearList)
            intent.putExtra("intentBoxPhoto", boxPhotoBean)
            intent.putExtra("albumId", data.Id.toString())
            intent.putExtra("albumName", data.AlbumName)
            intent.setClass(this, BoxAlbumPhotoActivity::class.java)
            ActivityUtils.startActivity(intent)
        }

        // Only the UI_Delete child deletes; the album Id goes to the server as a one-element JSON
        // array of strings.
        boxAlbumAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.UI_Delete) {
                val albumId = albumList[position].Id
                showProgress()
                RetrofitManager.getInstance().apiService().delRenderingAlbum(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(arrayListOf(albumId.toString()))
                    )
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<CommonV2Bean>() {
                        override fun onSuccess(model: CommonV2Bean) {
                            if (model.success == 1) {
                                // The row is found again by Id instead of reusing position,
                                // because loadAlbumData may replace albumList while the request
                                // runs. A missing Id leaves the list untouched.
                                val index = albumList.indexOfFirst { it.Id == albumId }
                                if (index >= 0) {
                                    albumList.removeAt(index)
                                    adapter.notifyItemRemoved(index)
                                }
                            } else {
                                ToastUtils.showShort("删除失败")
                            }

                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })

            }
        }

        UI_AlbumRecyclerView.adapter = boxAlbumAdapter


        UI_AddAlbum.setOnClickListener {
            val boxPhotoBean = IntentBoxPhotoBean(dayList, monthList, yearList)
            val intent = Intent()
            intent.putExtra("intentBoxPhoto", boxPhotoBean)
            intent.putExtra("page", 1)
            intent.putExtra("albumId", "")
            intent.setClass(this, SelectBoxPhotoActivity::class.java)
            ActivityUtils.startActivity(intent)

        }
        // Toggles within the current tab's pair, 0 and 1 on the photo tab or 2 and 3 on the album
        // tab, so this button never moves between tabs.
        UI_Action.setOnClickListener {
            if (actionState == 0) {
                actionState = 1
            } else if (actionState == 1) {
                actionState = 0
            } else if (actionState == 2) {
                actionState = 3
            } else if (actionState == 3) {
                actionState = 2
            }
            setActionStatePage()
        }

        // The screen opens on the photo tab with actionState 0 and the day grid visible.
        setPageUI(0)


        // Hides the network-error view; its retry reloads only the photos.
        showNetworkErr(false)
        setNetworkRefreshListener {
            showNetworkErr(false)
            loadPhotoData()
        }
    }

    /**
     * Sets up the buttons of UI_PhotoEditPanel, which is visible only in actionState 1. Both
     * buttons show a toast and do nothing when no photo is selected.
     */
    private fun setPhotoPanel() {
        UI_AddTo.setOnClickListener {
            if (selectPhotoList.size > 0) {
                ActivityUtils.startActivity(this, BoxAlbumAddActivity::class.java)
            } else {
                ToastUtils.showShort("至少选择一个添加")
            }
        }

        UI_Delete.setOnClickListener {
            if (selectPhotoList.size > 0) {
                // Only the photo Ids are sent, as a JSON array of ints.
                val ids = arrayListOf<Int>()
                selectPhotoList.forEach {
                    ids.add(it.Id)
                }
                showProgress()
                RetrofitManager.getInstance().apiService().delRenderingImage(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(ids)
                    )
                ).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<ResponseBody>() {
                        // The body is not inspected. The grids are fetched again, and the ticks
                        // and selectPhotoList are cleared.
                        override fun onSuccess(model: ResponseBody) {
                            loadPhotoData()

                            dayList.forEach { it.t?.isSelect = false }
                            selectPhotoList.clear()
                            boxPhotoDayAdapter.notifyDataSetChanged()
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })


            } else {
                ToastUtils.showShort("至少选择一个删除")
            }
        }
    }


    /**
     * Applies actionState to the top bar and adapters, handing each adapter mode 0 or 1 and
     * redrawing every row. States 0 and 1 swap the zoom and add-album buttons for the edit panel,
     * while states 2 and 3 switch the album adapter's mode.
     */
    private fun setActionStatePage() {
        when (actionState) {
            0 -> {
                UI_Action.text = "选择"
                boxPhotoDayAdapter.setMode(0)
                boxPhotoDayAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.VISIBLE
                UI_SpanTextLayout.visibility = View.VISIBLE
                UI_PhotoEditPanel.visibility = View.GONE
            }
            1 -> {
                UI_Action.text = "完成"
                boxPhotoDayAdapter.setMode(1)
                boxPhotoDayAdapter.notifyDataSetChanged()
                UI_AddAlbum.visibility = View.GONE
                UI_SpanTextLayout.visibility = View.GONE
                UI_PhotoEditPanel.visibility = View.VISIBLE
            }
            2 -> {
                // UI_Action is shown again here because setPhotoPage hides it on the month and
                // year views.
                UI_Action.visibility = View.VISIBLE
                UI_Action.text = "编辑"
                UI_AddAlbum.visibility = View.VISIBLE
                boxAlbumAdapter.setMode(0)
                boxAlbumAdapter.notifyDataSetChanged()
            }
            3 -> {
                UI_Action.visibility = View.VISIBLE
                UI_Action.text = "完成"
                UI_AddAlbum.visibility = View.GONE
                boxAlbumAdapter.setMode(1)
                boxAlbumAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Switching tabs always resets to that tab's non-edit state, 0 for photos and 2 for albums.
     */
    private fun setPageUI(position: Int) {
        pageIndex = position
        when (position) {
            0 -> {
                actionState = 0
                setActionStatePage()
                UI_PhotoRecyclerLayout.visibility = View.VISIBLE
                UI_AlbumRecyclerView.visibility = View.GONE
                // Restores the visibility for the last chosen zoom level, which setActionStatePage
                // may have just overwritten, for example showing the zoom button while the year
                // grid is up.
                setPhotoPage()
            }
            1 -> {
                actionState = 2
                setActionStatePage()
                UI_PhotoRecyclerLayout.visibility = View.GONE
                UI_AlbumRecyclerView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Hides all three grids, then shows the one for photoPage and sets the zoom button's label for
     * that level. Selection through UI_Action is offered only on the day grid.
     */
    private fun setPhotoPage() {

        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE

        when (photoPage) {
            0 -> {
                UI_SpanTextLayout.visibility = View.VISIBLE
                UI_SpanText.setText("月度")
                UI_PhotoRecyclerDayView.visibility = View.VISIBLE
                UI_Action.visibility = View.VISIBLE
            }
            1 -> {
                UI_SpanTextLayout.visibility = View.VISIBLE
                UI_SpanText.setText("年度")
                UI_PhotoRecyclerMonthView.visibility = View.VISIBLE
                UI_Action.visibility = View.GONE
            }
            2 -> {
                UI_SpanTextLayout.visibility = View.GONE
                UI_PhotoRecyclerYearView.visibility = View.VISIBLE
                UI_Action.visibility = View.GONE
            }
        }
    }

    /**
     * Fetches again on every return to the foreground, so changes made in the album and selection
     * screens appear here.
     */
    override fun onStart() {
        super.onStart()
        loadPhotoData()
        loadAlbumData()

    }

    private fun loadAlbumData() {
        showProgress()
        RetrofitManager.getInstance()
            .apiService().getRenderingAlbum()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<BoxAlbumBean>() {

                // The album list is replaced only when success is 1 and Data is not null;
                // otherwise the old list stays.
                override fun onSuccess(model: BoxAlbumBean) {
                    if (model.success == 1) {
                        if (model.Data != null) {
                            albumList.clear()
                            albumList.addAll(model.Data)
                            boxAlbumAdapter.notifyDataSetChanged()
                        }
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }

    private fun loadPhotoData() {
        showProgress()
        RetrofitManager.getInstance()
            .apiService().getPicListV2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<BoxPhotoBean>() {
                override fun onSuccess(model: BoxPhotoBean) {
                    if (model.success == 1) {
                        // All three lists are cleared only after success is 1, so a failed fetch
                        // keeps the previous grids.
                        yearList.clear()
                        monthList.clear()
                        dayList.clear()
                        // Walks the year, month and day tree, adding at each level a header with
                        // the date parts and units, then that level's own pics. For example, a
                        // year with 2 pics and 2 months, each month holding 1 pic and one day of 3
                        // pics, gives 3 year rows, 4 month rows (2 headers, 2 photos) and 8 day
                        // rows (2 headers, 6 photos).
                        model.Data.forEach { year ->
                            yearList.add(MyBoxPhoto(true, "", "${year.dt}年"))
                            year.pics.forEach { yearData ->
                                yearList.add(MyBoxPhoto(yearData))
                            }
                            year.subs.forEach { month ->
                                monthList.add(
                                    MyBoxPhoto(true, "", "${year.dt}年${month.dt}月")
                                )
                                month.pics.forEach { monthData ->
                                    monthList.add(MyBoxPhoto(monthData))
                                }

                                month.subs.forEach { day ->
                                    dayList.add(
                                        MyBoxPhoto(true, "", "${year.dt}年${month.dt}月${day.dt}日")
                                    )

                                    day.pics.forEach { dayData ->
                                        dayList.add(MyBoxPhoto(dayData))
                                    }
                                }
                            }
                        }

                        // Each adapter is notified once, after the whole tree is read.
                        boxPhotoDayAdapter.notifyDataSetChanged()
                        boxPhotoMonthAdapter.notifyDataSetChanged()
                        boxPhotoYearAdapter.notifyDataSetChanged()
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                    UI_SwipeRefresh.isRefreshing = false
                }
            })
    }
}
