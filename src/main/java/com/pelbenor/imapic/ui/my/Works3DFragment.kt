/*
 * Shows the user's 3D rendering photos, fetched from the server, in three grids (by day, by month
 * and by year) with a header row above each date group. It also lets the user select photos in the
 * day grid, then delete them or add them to an album. loadPhotoData turns the nested
 * year/month/day response into three flat lists and refreshes their adapters. setPhotoPage shows
 * the one grid that photoPage names, and set3DPhoto, called from outside, switches between browse
 * and select mode. The selection lives in selectPhotoList and in each photo's isSelect flag, which
 * are cleared together on reload, after a delete and after an album add.
 */
package com.pelbenor.imapic.ui.my

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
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
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.album.BoxAlbumAddActivity
import com.pelbenor.imapic.ui.album.PhotoViewActivity
import com.pelbenor.imapic.ui.album.SelectBoxPhotoActivity
import com.pelbenor.imapic.view.TextViewVertical
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class Works3DFragment : BaseFragment() {
    /**
     * Flat list that mixes header rows (isHeader true, t empty) with photo rows, rebuilt by
     * loadPhotoData. Click handlers index it by adapter position, so its order must match what the
     * adapter shows.
     */
    private val dayList: ArrayList<MyBoxPhoto> = ArrayList()
    lateinit var boxPhotoDayAdapter: BoxPhotoAdapter
    private val monthList: ArrayList<MyBoxPhoto> = ArrayList()
    lateinit var boxPhotoMonthAdapter: BoxPhotoAdapter
    private val yearList: ArrayList<MyBoxPhoto> = ArrayList()
    lateinit var boxPhotoYearAdapter: BoxPhotoAdapter
    /**
     * Photos picked in select mode. An entry is added or removed whenever the bean's isSelect flag
     * is flipped, so both must change together.
     */
    private val selectPhotoList: ArrayList<HttpBoxPhotoBean.DataBean.PicsBean> = ArrayList()

    /**
     * 0 means browse mode, where a day-grid tap opens PhotoViewActivity; 1 means select mode,
     * where a tap toggles selection. Only set3DPhoto changes it.
     */
    private var actionState = 0
    /**
     * The span label only moves this forward (day to month to year), while a tap on a month or
     * year item moves it back one step.
     */
    private var photoPage = 0//0日1月2年

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_works3d, container, false)

    /**
     * initView must run before loadPhotoData, because onSuccess notifies the lateinit adapters
     * created in initView.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initEvent()
        loadPhotoData()
    }

    private fun initView() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).setColorSchemeResources(R.color.colorAccent)
        // A pull-to-refresh reloads everything; the spinner is stopped in loadPhotoData's
        // onCompleted.
        view!!.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh)
            .setOnRefreshListener { loadPhotoData() }

        // Column counts 3, 4 and 9 match the span argument passed to each BoxPhotoAdapter below.
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
            .layoutManager = GridLayoutManager(requireActivity(), 3)


        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView)
            .layoutManager = GridLayoutManager(requireActivity(), 4)


        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView)
            .layoutManager = GridLayoutManager(requireActivity(), 9)
        boxPhotoDayAdapter = BoxPhotoAdapter(requireContext(), dayList, 3, 0)
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView).apply {
            // The empty view is attached through the RecyclerView's parent, so it appears in that
            // container while the list is empty.
            boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout, this.parent as ViewGroup)
        }
        boxPhotoDayAdapter.setOnItemClickListener { adapter, _, position ->
            val myBoxPhoto = dayList[position]
            // Header rows do nothing in either mode.
            if (!myBoxPhoto.isHeader && actionState == 1) {
                if (myBoxPhoto.t.isSelect) {
                    selectPhotoList.remove(myBoxPhoto.t)
                    myBoxPhoto.t.isSelect = false
                } else {
                    selectPhotoList.add(myBoxPhoto.t)
                    myBoxPhoto.t.isSelect = true
                }
                // A full refresh redraws the selection marks on the tapped item.
                adapter.notifyDataSetChanged()
            } else if (!myBoxPhoto.isHeader && actionState == 0) {
                val intent = Intent()
                // The photo bean itself goes to the viewer as a Serializable extra, with type 0.
                intent.putExtra("boxPhoto", (myBoxPhoto.t) as Serializable)
                intent.putExtra("type", 0)
                intent.setClass(requireContext(), PhotoViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
            .adapter = boxPhotoDayAdapter

        boxPhotoMonthAdapter = BoxPhotoAdapter(requireContext(), monthList, 4, 0)
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView).apply {
            boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout, this.parent as ViewGroup)
        }
        boxPhotoMonthAdapter.setOnItemClickListener { _, _, position ->
            val myBoxPhoto = monthList[position]
            if (!myBoxPhoto.isHeader) {
                // Finds the same photo in dayList by Id so the day grid can scroll to it. This
                // relies on every month-grid photo also being in dayList, because first throws
                // when nothing matches.
                val indexMoment =
                    dayList.first { it.t != null && it.t.Id == myBoxPhoto.t.Id }
                view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView)
                    .smoothScrollToPosition(
                        dayList.indexOf(indexMoment)
                    )
            }
            // Tapping a header also returns to the day page, only without scrolling.
            photoPage = 0
            setPhotoPage()
        }
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView)
            .adapter = boxPhotoMonthAdapter

        boxPhotoYearAdapter = BoxPhotoAdapter(requireContext(), yearList, 9, 0)
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView).apply {
            boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout, this.parent as ViewGroup)
        }
        boxPhotoYearAdapter.setOnItemClickListener { _, _, position ->
            val myBoxPhoto = yearList[position]

            if (!myBoxPhoto.isHeader) {
                val indexMoment =
                    monthList.first { it.t != null && it.t.Id == myBoxPhoto.t.Id }
                view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView)
                    .smoothScrollToPosition(
                        monthList.indexOf(indexMoment)
                    )

            }
            photoPage = 1
            setPhotoPage()
        }
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView)
            .adapter = boxPhotoYearAdapter
        // On the day page a tap goes to month; on the month page it goes to year. On the year page
        // the label is hidden, and this handler only reapplies the current page.
        view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout)
            .setOnClickListener {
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
                setPhotoPage()
            }

        // Starting state matches photoPage = 0, but setPhotoPage is not called here, so the label
        // text comes from the layout until the first page change.
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView).visibility =
            View.VISIBLE
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView).visibility =
            View.GONE
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView).visibility =
            View.GONE
        view!!.findViewById<LinearLayout>(R.id.UI_PhotoEditPanel).visibility =
            View.GONE

        // Hands all three current lists to SelectBoxPhotoActivity in one IntentBoxPhotoBean, with
        // page 1 and an empty albumId.
        view!!.findViewById<View>(R.id.UI_AddAlbum).setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "intentBoxPhoto",
                IntentBoxPhotoBean(dayList, monthList, yearList) as java.io.Serializable
            )
            intent.putExtra("page", 1)
            intent.putExtra("albumId", "")
            intent.setClass(requireContext(), SelectBoxPhotoActivity::class.java)
            ActivityUtils.startActivity(intent)
        }

        // Only opens the album picker; the selection stays in selectPhotoList until an
        // AlbumIdEvent arrives in initEvent.
        view!!.findViewById<RelativeLayout>(R.id.UI_AddTo).setOnClickListener {
            if (selectPhotoList.size > 0) {
                ActivityUtils.startActivity(requireActivity(), BoxAlbumAddActivity::class.java)
            } else {
                ToastUtils.showShort("至少选择一个添加")
            }
        }
        // Sends the selected Ids as a JSON array, for example [12, 40], then reloads on success.
        view!!.findViewById<RelativeLayout>(R.id.UI_Delete).setOnClickListener { v ->
            if (selectPhotoList.size > 0) {
                val temp = ArrayList<Int>()
                for (pics in selectPhotoList) {
                    temp.add(pics.Id)
                }
                (requireActivity() as BaseActivity).showProgress()
                val apiService = RetrofitManager.getInstance().apiService()
                val requestBody =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(temp))
                // The request runs on the io scheduler, while the callbacks run on the main
                // thread, where they touch views and lists.
                apiService.delRenderingImage(requestBody)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onSuccess(model: ResponseBody) {
                            // The reload runs asynchronously, so the loop below clears the flags
                            // on the beans still in dayList; the later onSuccess of loadPhotoData
                            // replaces them.
                            loadPhotoData()
                            for (myBoxPhoto in dayList) {
                                if (myBoxPhoto.t != null) {
                                    myBoxPhoto.t.isSelect = false
                                }
                            }
                            selectPhotoList.clear()
                            boxPhotoDayAdapter.notifyDataSetChanged()
                        }

                        override fun onCompleted() {
                            (requireActivity() as BaseActivity).hideProgress()
                        }
                    })
            } else {
                ToastUtils.showShort("至少选择一个删除")
            }
        }
    }

    private fun initEvent() {
        // Handles the album chosen after UI_AddTo. With an empty selection the event is ignored.
        compositeDisposable.add(RxBus.get().register(AlbumIdEvent::class.java,
            Consumer {
                val zzPics = ZZPics()
                if (selectPhotoList.size > 0) {
                    for (pics in selectPhotoList) {
                        // Copies each selected photo's Id, CaseID, HouseTypeID and Image into the
                        // request body.
                        zzPics.pics.add(ZZPicsBean(pics.Id, pics.CaseID, pics.HouseTypeID, pics.Image))
                    }
                    // An id of "-1" is handled as no album existing yet. The selection is dropped,
                    // a toast tells the user to create an album first, and the same album-creation
                    // screen as UI_AddAlbum opens.
                    if ("-1" == it.id) {
                        for (myBoxPhoto in dayList) {
                            if (myBoxPhoto.t != null) {
                                myBoxPhoto.t.isSelect = false
                            }
                        }
                        selectPhotoList.clear()
                        boxPhotoDayAdapter.notifyDataSetChanged()
                        ToastUtils.showLong("暂无相册,请先创建")
                        val intent = Intent()
                        intent.putExtra(
                            "intentBoxPhoto",
                            IntentBoxPhotoBean(dayList, monthList, yearList) as java.io.Serializable
                        )
                        intent.putExtra("page", 1)
                        intent.putExtra("albumId", "")
                        intent.setClass(requireActivity(), SelectBoxPhotoActivity::class.java)
                        ActivityUtils.startActivity(intent)
                    } else {
                        // The chosen album id goes into the same JSON body as the photos.
                        zzPics.albumId = it.id
                        val apiService = RetrofitManager.getInstance().apiService()
                        val requestBody =
                            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(zzPics))
                        apiService.addImgToRenderingAlbum(requestBody)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<SBBean>() {
                                override fun onSuccess(zzLine: SBBean) {
                                    // The success toast appears only when the server answers
                                    // success == 1.
                                    if (zzLine.success == 1) {
                                        ToastUtils.showLong("添加成功")
                                    }
                                }

                                // The selection is cleared in onCompleted, not onSuccess, so it is
                                // dropped whether or not the server reported success.
                                override fun onCompleted() {
                                    for (myBoxPhoto in dayList) {
                                        if (myBoxPhoto.t != null) {
                                            myBoxPhoto.t.isSelect = false
                                        }
                                    }
                                    selectPhotoList.clear()
                                    boxPhotoDayAdapter.notifyDataSetChanged()
                                }
                            })
                    }
                }
            }))
        // A refresh event reloads the data and reapplies the current page, which also resets the
        // host's action UI.
        compositeDisposable.add(RxBus.get().register(RefreshPhotoEvent::class.java,
            Consumer {
                loadPhotoData()
                setPhotoPage()
            }))
    }

    /**
     * Every grid and the edit panel are hidden first, then only the grid for photoPage is shown.
     * The edit panel therefore stays hidden after any page change, even in select mode.
     */
    private fun setPhotoPage() {
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView).visibility =
            View.GONE
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView).visibility =
            View.GONE
        view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView).visibility =
            View.GONE
        view!!.findViewById<LinearLayout>(R.id.UI_PhotoEditPanel).visibility =
            View.GONE
        when (photoPage) {
            0 -> {
                (requireActivity() as MyBoxCaseGuideActivity).setActionUI(0)
                view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout).visibility =
                    View.VISIBLE
                // The label names the page a tap leads to: the month view from the day page, and
                // the year view from the month page.
                view!!.findViewById<TextViewVertical>(R.id.UI_SpanText).setText("月度")
                view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerDayView).visibility =
                    View.VISIBLE
            }
            1 -> {
                (requireActivity() as MyBoxCaseGuideActivity).setActionUI(8)
                view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout).visibility =
                    View.VISIBLE
                view!!.findViewById<TextViewVertical>(R.id.UI_SpanText).setText("年度")
                view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerMonthView).visibility =
                    View.VISIBLE
            }
            2 -> {
                (requireActivity() as MyBoxCaseGuideActivity).setActionUI(8)
                view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout).visibility =
                    View.GONE
                view!!.findViewById<RecyclerView>(R.id.UI_PhotoRecyclerYearView).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * The subscription is added to compositeDisposable through doOnSubscribe, so it is held with
     * the fragment's other subscriptions.
     */
    fun loadPhotoData() {
        RetrofitManager.getInstance().apiService().getPicListV2()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { compositeDisposable.add(it) }
            .subscribe(object : HttpObserver<BoxPhotoBean>() {
                override fun onSuccess(model: BoxPhotoBean) {
                    // Any other success value leaves all lists and the selection unchanged.
                    if (model.success == 1) {
                        yearList.clear()
                        monthList.clear()
                        dayList.clear()
                        selectPhotoList.clear()
                        // Each level keeps only its own pics. For example, year 2020 with 2 pics,
                        // month 5 with 1 pic and day 3 with 2 pics gives yearList [2020年, p, p],
                        // monthList [2020年5月, p] and dayList [2020年5月3日, p, p].
                        model.Data.forEach { year ->
                            yearList.add(MyBoxPhoto(true, t = "", header = "${year.dt}年"))
                            year.pics.forEach { itPhotos ->
                                yearList.add(MyBoxPhoto(itPhotos))
                            }
                            year.subs.forEach { month ->
                                monthList.add(MyBoxPhoto(true, t = "", header = "${year.dt}年${month.dt}月"))
                                month.pics.forEach { itPhotos ->
                                    monthList.add(MyBoxPhoto(itPhotos))
                                }
                                month.subs.forEach { itSub ->
                                    dayList.add(MyBoxPhoto(true, t = "", header = "${year.dt}年${month.dt}月${itSub.dt}日"))
                                    itSub.pics.forEach { itPhotos ->
                                        dayList.add(MyBoxPhoto(itPhotos))
                                    }
                                }
                            }
                        }
                        // The adapters hold these same list objects, so a notify is enough, with
                        // no reassignment. The host activity also receives the live lists.
                        boxPhotoDayAdapter.notifyDataSetChanged()
                        boxPhotoMonthAdapter.notifyDataSetChanged()
                        boxPhotoYearAdapter.notifyDataSetChanged()
                        (requireActivity() as MyBoxCaseGuideActivity).setWorks3DData(dayList, monthList, yearList)

                    }
                }

                override fun onCompleted() {
                    // The spinner stops here for any load, whether it came from a swipe, a delete
                    // or an event.
                    view!!.findViewById<SwipeRefreshLayout>(R.id.UI_SwipeRefresh).isRefreshing = false
                }
            })
    }

    /**
     * index 1 turns on browse mode and index 2 turns on select mode; any other value does nothing.
     * Only the day adapter's mode changes, so selection happens only in the day grid. Going back
     * to browse mode does not clear selectPhotoList or the isSelect flags.
     */
    fun set3DPhoto(index: Int) {
        when (index) {
            1 -> {
                actionState = 0
                boxPhotoDayAdapter.mode = 0
                boxPhotoDayAdapter.notifyDataSetChanged()
                view!!.findViewById<View>(R.id.UI_AddAlbum).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout).visibility =
                    View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.UI_PhotoEditPanel).visibility =
                    View.GONE
            }
            2 -> {
                actionState = 1
                boxPhotoDayAdapter.mode = 1
                boxPhotoDayAdapter.notifyDataSetChanged()
                // In select mode the add button and page label are hidden and the add-to/delete
                // panel is shown.
                view!!.findViewById<View>(R.id.UI_AddAlbum).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.UI_SpanTextLayout).visibility =
                    View.GONE
                view!!.findViewById<LinearLayout>(R.id.UI_PhotoEditPanel).visibility =
                    View.VISIBLE
            }
        }
    }
}
