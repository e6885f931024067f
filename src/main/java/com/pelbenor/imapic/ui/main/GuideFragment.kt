/*
 * Shows a guide panel and a cloud photo album split into day, month and year grids, all fed by one
 * list request. loadPhotoData fetches a year, month and day tree, adds a synthetic entry with Id
 * -1 for today when a cover preference is set, and flattens the tree into dayList, monthList and
 * yearList. Each list is a run of header rows followed by their photos, shown by its own
 * BoxPhotoAdapter. photoPage picks the visible grid, and actionState switches the day grid between
 * opening photos and collecting them into selectPhotoList for add-to or delete. RxBus events for
 * an album choice, a refresh or the cover setting feed back in, and those subscriptions are held
 * in compositeDisposable.
 */
package com.pelbenor.imapic.ui.main

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.base.BaseFragment
import com.pelbenor.imapic.bean.BoxPhotoBean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.ZZPics
import com.pelbenor.imapic.bean.ZZPicsBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.config.GuideRendering720Event
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.album.BoxAlbumAddActivity
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.ui.web.PortraitGuideWebViewActivity
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.utils.PreferencesUtil

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.fragment_guide.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import com.google.gson.Gson

/**
 * The host must be a BaseActivity, because initView casts its activity to one to install the
 * network retry listener.
 */
class GuideFragment : BaseFragment() {
    /**
     * Selected top tab. Pull-to-refresh reloads only on 0; on any other tab it just stops the
     * spinner.
     */
    var pageIndex = 0
    /**
     * 0 is browse and 1 is select on the album tab, and tab 1 sets 2. The Action button flips 0
     * and 1, and 2 and 3, but setActionStatePage reacts only to 0 and 1.
     */
    private var actionState = 0
    /**
     * Visible grid: 0 day, 1 month, 2 year. setPhotoPage reads it, so it must be set before that
     * call.
     */
    private var photoPage = 0

    /**
     * Each list holds header rows, built with true and a label, followed by one row per photo. The
     * adapters hold these same list objects, so the lists are cleared and refilled in place, never
     * replaced.
     */
    private val dayList = ArrayList<MyBoxPhoto>()
    private val monthList = ArrayList<MyBoxPhoto>()
    private val yearList = ArrayList<MyBoxPhoto>()

    /**
     * Photos ticked in the day grid, kept in step with each photo's isSelect flag. Every path that
     * clears this list also resets the flags in dayList.
     */
    private val selectPhotoList = ArrayList<HttpBoxPhotoBean.DataBean.PicsBean>()

    /**
     * Assigned in initView, which onActivityCreated runs before initEvent registers the handlers
     * that use these adapters.
     */
    lateinit var boxPhotoDayAdapter: BoxPhotoAdapter
    lateinit var boxPhotoMonthAdapter: BoxPhotoAdapter
    lateinit var boxPhotoYearAdapter: BoxPhotoAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Order matters: initView assigns the views and adapters that the RxBus handlers from
        // initEvent touch.
        initView()
        initEvent()
    }

    private fun initEvent() {
        // The album picker opened by add-to answers with the album to add the selection to: "-1"
        // when there is none (the user goes to create one), "" when it was left without a choice.
        compositeDisposable.add(
                RxBus.get().register(AlbumIdEvent::class.java, io.reactivex.functions.Consumer {
                    // Nothing happens when no photo is selected or the id is empty, so a picker
                    // left without a choice keeps the selection.
                    if (selectPhotoList.size > 0 && it.id.isNotEmpty()) {
                        if (it.id == "-1") {
                            // Drops the selection and passes all three flattened lists to the
                            // picker screen, starting it on page 1 with an empty album id.
                            dayList.forEach { it.t?.isSelect = false }
                            selectPhotoList.clear()
                            boxPhotoDayAdapter.notifyDataSetChanged()
                            ToastUtils.showLong("暂无相册,请先创建")
                            val intent = Intent()
                            intent.putExtra("intentBoxPhoto", IntentBoxPhotoBean(dayList, monthList, yearList))
                            intent.putExtra("page", 1)
                            intent.putExtra("albumId", "")
                            intent.setClass(requireActivity(), SelectBoxPhotoActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        } else {
                            // Each selected photo's Id, CaseID, HouseTypeID and Image are copied
                            // into the JSON body for the chosen album.
                            val postData = ZZPics()
                            postData.albumId = it.id
                            selectPhotoList.forEach { pics -> postData.pics.add(ZZPicsBean(pics.Id, pics.CaseID, pics.HouseTypeID, pics.Image)) }
                            // The request runs on the io scheduler and delivers on the main
                            // thread, where the lists and adapter may be touched.
                            RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(postData)))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(object : HttpObserver<SBBean>() {
                                        override fun onSuccess(model: SBBean) {
                                            // Only a success value of 1 shows the toast; any other
                                            // value passes silently.
                                            if (model.success == 1) ToastUtils.showLong("添加成功")
                                        }

                                        // The selection is cleared whether or not the add succeeded.
                                        override fun onCompleted() {
                                            dayList.forEach { it.t?.isSelect = false }
                                            selectPhotoList.clear()
                                            boxPhotoDayAdapter.notifyDataSetChanged()
                                        }
                                    })
                        }
                    }
                })
        )

        compositeDisposable.add(
                RxBus.get().register(RefreshPhotoEvent::class.java, io.reactivex.functions.Consumer {
                    // Any screen can post RefreshPhotoEvent to make this fragment refetch the
                    // whole tree.
                    loadPhotoData()
                })
        )

        compositeDisposable.add(
                RxBus.get().register(GuideRendering720Event::class.java, io.reactivex.functions.Consumer {
                    // A non-empty stored cover is what makes loadPhotoData add the synthetic Id -1
                    // entry, on this reload and on every later one.
                    PreferencesUtil.saveValue("guideRendering720Cover",
                            "http://media.example/img20190530230914001.jpeg")
                    loadPhotoData()
                })
        )
    }

    private fun initView() {
        UI_SwipeRefresh.setColorSchemeResources(R.color.colorAccent)

        // The application-wide flag picks between the full guide and the small image that reopens
        // it. Both close buttons set the flag to false on the application object.
        if ((ImapicApplication.application as ImapicApplication).isShowGuide) {
            UI_Guide.visibility = View.VISIBLE
            UI_ImageGuide.visibility = View.GONE
        } else {
            UI_Guide.visibility = View.GONE
            UI_ImageGuide.visibility = View.VISIBLE
        }

        // Only the album tab reloads, and its onCompleted stops the spinner. On other tabs the
        // spinner is stopped at once.
        UI_SwipeRefresh.setOnRefreshListener {
            if (pageIndex == 0) {
                loadPhotoData()
            } else {
                UI_SwipeRefresh.setRefreshing(false)
            }
        }

        //横屏引导
        UI_IVStart.setOnClickListener {
            UI_Guide.visibility = View.GONE
            UI_ImageGuide.visibility = View.VISIBLE

            (ImapicApplication.application as ImapicApplication).isShowGuide = false

            val intent = Intent()
            intent.putExtra("url", "https://app.example/guide/case/editor.html?houseTypeId=6796&caseId=8204&spaceId=59")
            intent.setClass(requireActivity(), LandscapeGuideWebViewActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        //横屏删除
        UI_IVDetele.setOnClickListener {
            // Closing the guide hides it and clears the flag like UI_IVStart does, but opens no
            // page.
            UI_Guide.visibility = View.GONE
            UI_ImageGuide.visibility = View.VISIBLE

            (ImapicApplication.application as ImapicApplication).isShowGuide = false
        }

        UI_TVCreateHomeType.setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "${BASE_URL}ios3/case/freeStyle.html")
            intent.setClass(requireActivity(), PortraitGuideWebViewActivity::class.java)
            startActivity(intent)
        }

        // The small image only reopens the guide and does not set the flag back to true.
        UI_ImageGuide.setOnClickListener {
            UI_Guide.visibility = View.VISIBLE
            UI_ImageGuide.visibility = View.GONE
        }

        //顶部切换
        UI_TabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            // Reselecting or leaving a tab does nothing; only a newly selected position reaches
            // setPageUI.
            override fun onTabSelected(tab: TabLayout.Tab) {
                setPageUI(tab.position)
            }
        })

        //云相册
        UI_PhotoRecyclerDayView.layoutManager = GridLayoutManager(requireActivity(), 3)
        // The span counts 3, 4 and 9 match the span values passed to each BoxPhotoAdapter below,
        // so each grid gets denser from day to year.
        UI_PhotoRecyclerMonthView.layoutManager = GridLayoutManager(requireActivity(), 4)
        UI_PhotoRecyclerYearView.layoutManager = GridLayoutManager(requireActivity(), 9)

        // The day grid's empty view hides the default content and shows a create prompt. The
        // prompt opens the same portrait web page as UI_TVCreateHomeType.
        boxPhotoDayAdapter = BoxPhotoAdapter(requireActivity(), dayList, 3, 0, true)
        val emptyView = LayoutInflater.from(requireContext()).inflate(R.layout.empty_layout, null)
        emptyView.findViewById<LinearLayout>(R.id.UI_DefaultLayout).visibility = View.GONE
        emptyView.findViewById<LinearLayout>(R.id.UI_LCreateGuide).visibility = View.VISIBLE
        emptyView.findViewById<TextView>(R.id.UI_TVCreate).setOnClickListener {
            val intent = Intent()
            intent.putExtra("url", "${BASE_URL}ios3/case/freeStyle.html")
            intent.setClass(requireActivity(), PortraitGuideWebViewActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        boxPhotoDayAdapter.emptyView = emptyView

        // What a tap does depends on actionState. In select mode it toggles the photo in
        // selectPhotoList. In browse mode it opens the photo viewer, or the landscape web view
        // with the Url of the Id -1 entry. Header rows, and states 2 and 3, do nothing.
        boxPhotoDayAdapter.setOnItemClickListener { adapter, view, position ->
            val boxPhoto = dayList[position]

            when {
                !boxPhoto.isHeader && actionState == 1 -> {
                    if (boxPhoto.t.isSelect) {
                        // Removes the entry equal to boxPhoto.t; add stores that same object, so
                        // the toggle stays paired.
                        selectPhotoList.remove(boxPhoto.t)
                        boxPhoto.t.isSelect = false
                    } else {
                        selectPhotoList.add(boxPhoto.t)
                        boxPhoto.t.isSelect = true
                    }
                    adapter.notifyDataSetChanged()
                }

                !boxPhoto.isHeader && actionState == 0 -> {
                    if (boxPhoto.t.Id == -1) {
                        val intent = Intent()
                        intent.setClass(requireActivity(), LandscapeGuideWebViewActivity::class.java)
                        intent.putExtra("url", boxPhoto.t.Url)
                        ActivityUtils.startActivity(intent)
                    } else {
                        val intent = Intent()
                        intent.putExtra("boxPhoto", boxPhoto.t)
                        intent.putExtra("type", 0)
                        intent.setClass(requireActivity(), PhotoViewActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    }
                }
            }

        }
        UI_PhotoRecyclerDayView.adapter = boxPhotoDayAdapter

        boxPhotoMonthAdapter = BoxPhotoAdapter(requireActivity(), monthList, 4, 0, true)
        // The month and year grids use the plain empty layout, attached under each grid's parent
        // view.
        boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerMonthView.parent as ViewGroup)
        // Tapping a month photo scrolls the day grid to the first day row with the same Id, then
        // switches to the day page. A header tap only switches.
        boxPhotoMonthAdapter.setOnItemClickListener { adapter, view, position ->
            val myBoxPhoto = monthList[position]
            if (!myBoxPhoto.isHeader) {
                val s = dayList.first {
                    it.t?.Id == myBoxPhoto.t.Id
                }
                UI_PhotoRecyclerDayView.smoothScrollToPosition(dayList.indexOf(s))
            }
            photoPage = 0
            setPhotoPage()
        }
        UI_PhotoRecyclerMonthView.adapter = boxPhotoMonthAdapter

        boxPhotoYearAdapter = BoxPhotoAdapter(requireActivity(), yearList, 9, 0, true)
        boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerYearView.parent as ViewGroup)
        // Same jump one level up: a year photo scrolls the month grid to its matching row, then
        // shows the month page.
        boxPhotoYearAdapter.setOnItemClickListener { adapter, view, position ->
            val myBoxPhoto = yearList[position]
            if (!myBoxPhoto.isHeader) {
                val s = monthList.first {
                    it.t?.Id == myBoxPhoto.t.Id
                }
                UI_PhotoRecyclerMonthView.smoothScrollToPosition(monthList.indexOf(s))
            }
            photoPage = 1
            setPhotoPage()
        }
        UI_PhotoRecyclerYearView.adapter = boxPhotoYearAdapter

        // Steps one level coarser, from day to month or from month to year. On the year page the
        // click only runs setPhotoPage again.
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

        // The year grid is shown first. setPageUI(0) below then calls setPhotoPage, which shows
        // the grid photoPage names; with its initial 0 that is the day grid.
        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.VISIBLE

        // Installs the click listeners for the edit panel's add-to and delete buttons.
        setPhotoPanel()
        //操作
        UI_Action.setOnClickListener {
            // The pairs 0/1 and 2/3 toggle separately, so each tab keeps its own browse/select
            // pair.
            when (actionState) {
                0 -> actionState = 1
                1 -> actionState = 0
                2 -> actionState = 3
                3 -> actionState = 2
            }
            setActionStatePage()
        }

        setPageUI(0)

        showNetworkErr(false)

        (activity as BaseActivity).setNetworkRefreshListener {
            showNetworkErr(false)
            loadPhotoData()
        }
    }

    private fun setPhotoPanel() {
        // Opens the album picker only when something is selected; the chosen album comes back
        // through AlbumIdEvent in initEvent.
        UI_AddTo.setOnClickListener {
            if (selectPhotoList.size > 0) {
                ActivityUtils.startActivity(requireActivity(), BoxAlbumAddActivity::class.java)
            } else {
                ToastUtils.showShort("至少选择一个添加")
            }
        }
        UI_Delete.setOnClickListener {
            if (selectPhotoList.size > 0) {

                // The body is a JSON array of the selected Id values, e.g. [12, 15].
                val temp = ArrayList<Int>()
                selectPhotoList.forEach {
                    temp.add(it.Id)
                }
                RetrofitManager.getInstance().apiService().delRenderingImage(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(temp)))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onSuccess(model: ResponseBody) {
                                // The selection is dropped only on success, so a failed delete
                                // keeps it. The reload is async and rebuilds all three lists later
                                // on the main thread.
                                loadPhotoData()
                                dayList.forEach {
                                    it.t?.isSelect = false
                                }
                                selectPhotoList.clear()
                                boxPhotoDayAdapter.notifyDataSetChanged()
                            }

                            override fun onCompleted() {
                            }
                        })
            } else {
                ToastUtils.showShort("至少选择一个删除")
            }
        }
    }

    /**
     * Sets the day adapter's mode from actionState and swaps the edit panel with the add-album and
     * span controls. States 2 and 3 change nothing here.
     */
    private fun setActionStatePage() {
        when (actionState) {
            0 -> {
                boxPhotoDayAdapter.setMode(actionState)
                boxPhotoDayAdapter.notifyDataSetChanged()
                UI_PhotoEditPanel.visibility = View.GONE
                UI_AddAlbum.visibility = View.VISIBLE
                UI_SpanTextLayout.visibility = View.VISIBLE
            }
            1 -> {
                boxPhotoDayAdapter.setMode(actionState)
                boxPhotoDayAdapter.notifyDataSetChanged()

                UI_PhotoEditPanel.visibility = View.VISIBLE
                UI_AddAlbum.visibility = View.GONE
                UI_SpanTextLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Tab 0 resets to browse mode and shows the grid named by photoPage. Tab 1 sets actionState to
     * 2, which setActionStatePage ignores, so the panels keep their previous visibility.
     */
    private fun setPageUI(index: Int) {
        pageIndex = index
        when (index) {
            0 -> {
                // 云相册
                actionState = 0
                setActionStatePage()
                UI_PhotoRecyclerLayout.visibility = View.VISIBLE

                setPhotoPage()
            }
            1 -> {
                actionState = 2
                setActionStatePage()
                UI_PhotoRecyclerLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Hides all three grids, then shows one. The Action button shows only on the day grid, the
     * only grid with select mode. Page 2 leaves UI_SpanText with whatever text it last had.
     */
    private fun setPhotoPage() {
        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE
        when (photoPage) {
            0 -> {
                UI_SpanText.setText("月度")
                UI_PhotoRecyclerDayView.visibility = View.VISIBLE
                UI_Action.visibility = View.VISIBLE
            }
            1 -> {
                UI_SpanText.setText("年度")

                UI_PhotoRecyclerMonthView.visibility = View.VISIBLE
                UI_Action.visibility = View.GONE
            }
            2 -> {
                UI_PhotoRecyclerYearView.visibility = View.VISIBLE
                UI_Action.visibility = View.GONE
            }
        }
    }

    /**
     * Reloads every time the fragment starts, but only when checkLogin passes; otherwise the lists
     * keep their old rows.
     */
    override fun onStart() {
        super.onStart()

        if (!checkLogin()) {
            return
        }

        loadPhotoData()
    }

    private fun loadPhotoData() {
        // The subscription is added to compositeDisposable on subscribe, alongside the RxBus
        // subscriptions.
        RetrofitManager.getInstance().apiService().getPicListV2()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { compositeDisposable.add(it) }
                .subscribe(object : HttpObserver<BoxPhotoBean>() {
                    override fun onSuccess(model: BoxPhotoBean) {
                        // The lists are rebuilt only when success is 1. Any other value hides
                        // UI_LLTVCreatePhone and keeps the old rows.
                        if (model.success == 1) {
                            yearList.clear()
                            monthList.clear()
                            dayList.clear()

                            //720
                            val guideRendering720Cover = PreferencesUtil.getString("guideRendering720Cover")
                            if (!guideRendering720Cover.isNullOrEmpty()) {
                                // Today's parts become strings without leading zeros and are
                                // compared to dt by exact text. Calendar.MONTH is zero-based, so 5
                                // becomes "6".
                                val currentYear = Calendar.getInstance().get(Calendar.YEAR).toString()
                                val currentMonth = (Calendar.getInstance().get(Calendar.MONTH) + 1).toString()
                                val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH).toString()

                                var isContainerCurrentYear = false
                                var isContainerCurrentMonth = false
                                var isContainerCurrentDay = false
                                // Looks for today's month only inside a matching year, and for
                                // today's day only inside a matching month. The three flags record
                                // how deep today's path already exists.
                                model.Data.forEach {
                                    if (TextUtils.equals(it.dt, currentYear)) {
                                        isContainerCurrentYear = true

                                        it.subs.forEach {
                                            if (TextUtils.equals(it.dt, currentMonth)) {
                                                isContainerCurrentMonth = true

                                                it.subs.forEach {
                                                    if (TextUtils.equals(it.dt, currentDay)) {
                                                        isContainerCurrentDay = true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // One synthetic photo object with Id -1 is added at every level it
                                // joins, so each grid holds the same object.
                                val picsBean = HttpBoxPhotoBean.DataBean.PicsBean()
                                picsBean.ClearName = "720"
                                picsBean.Createdate = SimpleDateFormat("yyyy-MM-dd").format(Date())
                                picsBean.Image = "http://media.example/img20190530230914001.jpeg"
                                picsBean.Id = -1
                                picsBean.Url = "https://app.example/panorama/index.html?url=https://media.example/wx20190530224122.jpg&nsukey=HtIOE%2BI%2FIow6JllagSfOIANW2UK3MEjIEhGNn7j5fBurTu3W%2FI6uqgiz%2BSnu%2F7ny%2FXTkq8EbY8TTpcz1TzcOPfqA6psXQPYqn7Ap%2FjR8Y656ocxVGi7DJMguYJ8eMfPjejeUHG10NLpka9A7zHiOMZtpp%2BFN0YlF%2FPxlXOao3SIzJ6fi%2BvggKWYeh792%2FZXiG6NdVbgpdiVsh5ZksFTwBw%3D%3D"

                                // Builds a complete year, month and day branch for today, used
                                // whole or in part for whichever level is missing.
                                val boxPhotoBean = BoxPhotoBean.DataBean()
                                boxPhotoBean.dt = currentYear
                                boxPhotoBean.pics = ArrayList()
                                boxPhotoBean.pics.add(0, picsBean)

                                val subsBeanX = BoxPhotoBean.DataBean.SubsBeanX()
                                subsBeanX.dt = currentMonth
                                subsBeanX.pics = ArrayList()
                                subsBeanX.pics.add(0, picsBean)

                                val subsBean = BoxPhotoBean.DataBean.SubsBeanX.SubsBean()
                                subsBean.dt = currentDay
                                subsBean.pics = ArrayList()
                                subsBean.pics.add(0, picsBean)

                                subsBeanX.subs = ArrayList()
                                subsBeanX.subs.add(0, subsBean)

                                boxPhotoBean.subs = ArrayList()
                                boxPhotoBean.subs.add(0, subsBeanX)

                                // Inserts always go at index 0 of Data, of Data[0].subs and of
                                // Data[0].subs[0].subs. The deepest existing level gets the photo,
                                // and the first missing level gets the prebuilt branch. For
                                // example, if the year and month exist but the day does not,
                                // subsBean goes first in Data[0].subs[0].subs.
                                if (isContainerCurrentYear) {
                                    model.Data[0].pics.add(0, picsBean)
                                    if (isContainerCurrentMonth) {
                                        model.Data[0].subs[0].pics.add(0, picsBean)
                                        if (isContainerCurrentDay) {
                                            model.Data[0].subs[0].subs[0].pics.add(0, picsBean)
                                        } else {
                                            model.Data[0].subs[0].subs.add(0, subsBean)
                                        }
                                    } else {
                                        model.Data[0].subs.add(0, subsBeanX)
                                    }
                                } else {
                                    model.Data.add(0, boxPhotoBean)
                                }
                            }

                            // Flattens depth-first into three lists. Year headers and year photos
                            // go to yearList, month headers and month photos to monthList, and day
                            // headers and day photos to dayList. Labels join the dt values, and
                            // UI_LLTVCreatePhone becomes visible once any year exists.
                            model.Data.forEach { year: BoxPhotoBean.DataBean ->
                                UI_LLTVCreatePhone.visibility = View.VISIBLE

                                yearList.add(MyBoxPhoto(true, "", "${year.dt}年"))

                                year.pics.forEach {
                                    yearList.add(MyBoxPhoto(it))
                                }

                                year.subs.forEach { month ->
                                    monthList.add(MyBoxPhoto(true, "", "${year.dt}年${month.dt}月"))

                                    month.pics.forEach {
                                        monthList.add(MyBoxPhoto(it))
                                    }
                                    month.subs.forEach { day ->
                                        dayList.add(MyBoxPhoto(true, "", "${year.dt}年${month.dt}月${day.dt}日"))

                                        day.pics.forEach {
                                            dayList.add(MyBoxPhoto(it))
                                        }
                                    }

                                }
                            }
                            // All three adapters are notified because all three lists were
                            // rebuilt.
                            boxPhotoDayAdapter.notifyDataSetChanged()
                            boxPhotoMonthAdapter.notifyDataSetChanged()
                            boxPhotoYearAdapter.notifyDataSetChanged()
                        } else {
                            UI_LLTVCreatePhone.visibility = View.GONE
                        }
                    }

                    override fun onCompleted() {
                        // Stops the pull-to-refresh spinner that the refresh listener left
                        // running.
                        UI_SwipeRefresh.setRefreshing(false)
                    }
                })
    }

    /**
     * Not private, so code outside the fragment can also show or hide its network error view.
     */
    fun showNetworkErr(isShow: Boolean) {
        UI_CommonNetworkErr.visibility = if (isShow) View.VISIBLE else View.GONE
    }
}
