/*
 * Lets the user pick photos from a set shown as day, month and year grids and add them to an
 * album, or create a new album by name. onCreate runs initView, which builds the three adapters
 * over the empty backing lists, wires the click handlers and applies pageState. onStart then runs
 * initData, which refills those lists from the intent and refreshes the adapters, so initView must
 * come first. Taps on the day grid build selectPhotoList. Taps on the coarser month and year grids
 * scroll the next finer grid and switch to it. Submit posts the selection as JSON for albumId.
 */
package com.pelbenor.imapic.ui.album

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxPhotoAdapter
import com.pelbenor.imapic.adapter.BoxPhotoSelectAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CommonV2Bean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.ZZPics
import com.pelbenor.imapic.bean.ZZPicsBean
import com.pelbenor.imapic.config.RefreshAlbumEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.google.gson.Gson

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_select_box_photo.*

import okhttp3.MediaType
import okhttp3.RequestBody

class SelectBoxPhotoActivity : BaseActivity() {
    /**
     * Which layout setPageState shows: 0 and 3 show the photo grids, 1 shows the album-name
     * editor, and any other value leaves visibility as it was.
     */
    var pageState = 0
    /**
     * Which grid setPhotoPage shows: 0 is day, 1 is month, 2 is year.
     */
    private var photoPage = 0
    /**
     * The three lists are handed to the adapters by reference, so initData refills them in place
     * rather than replacing them.
     */
    private val dayList = ArrayList<MyBoxPhoto>()
    private val monthList = ArrayList<MyBoxPhoto>()
    private val yearList = ArrayList<MyBoxPhoto>()
    private lateinit var boxPhotoDayAdapter: BoxPhotoSelectAdapter
    lateinit var boxPhotoMonthAdapter: BoxPhotoAdapter
    lateinit var boxPhotoYearAdapter: BoxPhotoAdapter
    /**
     * Kept in step with each pic's isSelect flag by the day grid's click handler, and read only on
     * submit.
     */
    val selectPhotoList = ArrayList<HttpBoxPhotoBean.DataBean.PicsBean>()
    /**
     * Comes from the intent, or from the id returned when a new album is created; a blank value
     * blocks submit.
     */
    var albumId: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_box_photo)
        initView()

    }

    /**
     * Runs on every return to the foreground, so the grids are reloaded from the intent each time.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    private fun initData() {
        // The extra must be present and be an IntentBoxPhotoBean, otherwise this cast throws.
        var intentBoxPhotoBean = intent.getSerializableExtra("intentBoxPhoto") as IntentBoxPhotoBean
        albumId = intent.getStringExtra("albumId")
        // Clearing before addAll stops repeated onStart calls from stacking duplicate entries.
        dayList.clear()
        monthList.clear()
        yearList.clear()
        dayList.addAll(intentBoxPhotoBean.dayList)
        monthList.addAll(intentBoxPhotoBean.monthList)
        yearList.addAll(intentBoxPhotoBean.yearList)
        // These adapters were already assigned by initView during onCreate, which always runs
        // before onStart.
        boxPhotoDayAdapter!!.notifyDataSetChanged()
        boxPhotoMonthAdapter!!.notifyDataSetChanged()
        boxPhotoYearAdapter!!.notifyDataSetChanged()
        setPhotoPage()
        hideProgress()
    }


    private fun initView() {

        UI_TitleBack.setOnClickListener { finish() }
        // Advances one step, from day to month or from month to year; at year the when has no
        // branch, so the page stays the same.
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
            setPhotoPage()

        }
        UI_Submit.setOnClickListener {
            // The album id is checked first because the request is meaningless without a target
            // album.
            if (StringUtils.isTrimEmpty(albumId)) {
                ToastUtils.showLong("提交异常,相册不存在")
                return@setOnClickListener
            }
            // With nothing selected the screen simply closes and no request is sent.
            if (selectPhotoList.size == 0) {
                finish()
                return@setOnClickListener
            }
            // Builds one ZZPicsBean per selected pic from its Id, CaseID, HouseTypeID and Image,
            // then Gson serializes the whole object as the JSON body.
            var zzPics = ZZPics()
            selectPhotoList.forEach {
                zzPics.pics.add(ZZPicsBean(it.Id, it.CaseID, it.HouseTypeID, it.Image))
            }
            zzPics.albumId = albumId


            var apiService = RetrofitManager.getInstance().apiService()


            // Work runs on the io scheduler and results are observed on the main thread, so the
            // callbacks can touch views and toasts.
            apiService.addImgToRenderingAlbum(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(zzPics)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<SBBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        // The screen closes only when success is 1; any other value leaves it open
                        // with no message.
                        override fun onSuccess(model: SBBean) {
                            if (model.success == 1) {
                                ToastUtils.showLong("添加成功")
                                finish()
                            }
                        }

                    })

        }
        // The column counts 3, 4 and 9 match the span counts given to each adapter below.
        val gridLayoutManager3 = GridLayoutManager(this, 3)
        val gridLayoutManager4 = GridLayoutManager(this, 4)
        val gridLayoutManager9 = GridLayoutManager(this, 9)
        UI_PhotoRecyclerDayView.layoutManager = gridLayoutManager3
        UI_PhotoRecyclerMonthView!!.layoutManager = gridLayoutManager4
        UI_PhotoRecyclerYearView!!.layoutManager = gridLayoutManager9
        boxPhotoDayAdapter = BoxPhotoSelectAdapter(this, dayList)
        boxPhotoDayAdapter.setSpanCount(3)
        boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerDayView.parent as ViewGroup)
        // Taps on header rows are ignored. A photo tap flips isSelect and adds the pic to or
        // removes it from selectPhotoList. For example, a first tap adds it and sets true, and a
        // second tap removes it and sets false.
        boxPhotoDayAdapter.setOnItemClickListener { adapter, view, position ->
            var myBoxPhoto = dayList[position]
            if (myBoxPhoto.isHeader) {
                return@setOnItemClickListener
            }
            if ((myBoxPhoto.t!!).isSelect) {
                selectPhotoList.remove(myBoxPhoto.t)
                (myBoxPhoto.t!!).isSelect = false
            } else {
                selectPhotoList.add(myBoxPhoto.t!!)
                (myBoxPhoto.t!!).isSelect = true
            }
            // Redraws every item so the new selection state appears.
            adapter.notifyDataSetChanged()
        }
        UI_PhotoRecyclerDayView.setAdapter(boxPhotoDayAdapter)
        boxPhotoMonthAdapter = BoxPhotoAdapter(this, monthList, 4, 0)
        boxPhotoMonthAdapter.setSpanCount(4)
        boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerMonthView!!.parent as ViewGroup)
        boxPhotoMonthAdapter.setOnItemClickListener { adapter, view, position ->
            var myBoxPhoto = monthList[position]
            // On a photo tap, the day grid is scrolled to the first day entry with the same Id.
            // first throws if no day entry matches, so every month photo Id must also appear in
            // dayList. A header tap skips the scroll but still switches to the day grid.
            if (!myBoxPhoto.isHeader) {

                var first = dayList.first {
                    it.t?.Id == (myBoxPhoto.t!!).Id
                }
                UI_PhotoRecyclerDayView!!.smoothScrollToPosition(dayList.indexOf(first))
            }
            photoPage = 0
            setPhotoPage()
        }
        UI_PhotoRecyclerMonthView!!.setAdapter(boxPhotoMonthAdapter)
        boxPhotoYearAdapter = BoxPhotoAdapter(this, yearList, 9, 0)
        boxPhotoYearAdapter.setSpanCount(9)
        boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerYearView!!.parent as ViewGroup)
        boxPhotoYearAdapter.setOnItemClickListener { adapter, view, position ->
            var myBoxPhoto = yearList[position]
            // Works the same way one level up: the month grid is scrolled to the matching Id,
            // which must exist in monthList, and then the month grid is shown.
            if (!myBoxPhoto.isHeader) {
                var first = monthList.first {
                    it.t?.Id == (myBoxPhoto.t!!).Id
                }
                UI_PhotoRecyclerMonthView!!.smoothScrollToPosition(monthList.indexOf(first))
            }
            photoPage = 1
            setPhotoPage()
        }
        UI_PhotoRecyclerYearView!!.setAdapter(boxPhotoYearAdapter)
        UI_BackBtn.setOnClickListener { finish() }
        // Handles Done and unspecified actions only. A blank name shows a toast and returns false.
        // Otherwise the keyboard is hidden, the progress indicator is shown, the album is created,
        // and the method returns true to consume the action.
        UI_editAlbum.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_UNSPECIFIED -> {
                    if (StringUtils.isTrimEmpty(v.text.toString())) {
                        ToastUtils.showLong("请输入相册名")
                        return@setOnEditorActionListener false
                    }
                    ((getSystemService(Context.INPUT_METHOD_SERVICE)) as InputMethodManager).hideSoftInputFromWindow(UI_editAlbum.windowToken, 0)
                    showProgress()
                    RetrofitManager.getInstance().apiService().addRenderingAlbum(v.text.toString()).observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<CommonV2Bean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: CommonV2Bean) {
                            if (model.success == 1) {
                                ToastUtils.showLong(model.Message)
                                // On success the new id is stored, the photo layout is restored,
                                // and RefreshAlbumEvent is posted through RxBus for listeners to
                                // reload albums before the screen closes.
                                pageState = 0
                                albumId = model.Data.toString()
                                setPageState()
                                Log.d("devuser", "SelectBoxPhotoActivity  创建相册")
                                RxBus.get().post(RefreshAlbumEvent())
                                finish()
                            } else {
                                ToastUtils.showLong("创建失败,请重试")
                            }
                        }

                    })
                    return@setOnEditorActionListener true
                }

            }
            return@setOnEditorActionListener false
        }
        // Defaults to 0, the photo layout, when the "page" extra is absent.
        pageState = intent.getIntExtra("page", 0)
        setPageState()
    }

    /**
     * Toggles between the photo layout and the album-name editor; exactly one of the two is
     * visible for 0, 1 and 3.
     */
    fun setPageState() {
        when (pageState) {
            0 -> {
                UI_PhotoLayout.visibility = View.VISIBLE
                UI_editAlbumLayout.visibility = View.GONE
            }
            1 -> {
                UI_PhotoLayout.visibility = View.GONE
                UI_editAlbumLayout.visibility = View.VISIBLE
            }
            3 -> {
                UI_PhotoLayout.visibility = View.VISIBLE
                UI_editAlbumLayout.visibility = View.GONE
            }

        }
    }

    /****** 渲染照片  */
    private fun setPhotoPage() {
        // All grids are hidden first and then one is shown, so for photoPage 0 to 2 exactly one
        // grid is visible; any other value leaves all three hidden.
        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE
        when (photoPage) {
            0 -> {
                // The label is set to the name of the next granularity, though it is hidden in
                // every branch.
                UI_SpanText.visibility = View.GONE
                UI_SpanText.text = "月度"
                UI_PhotoRecyclerDayView.visibility = View.VISIBLE
            }
            1 -> {
                UI_SpanText.visibility = View.GONE
                UI_SpanText.text = "年度"
                UI_PhotoRecyclerMonthView.visibility = View.VISIBLE
            }
            2 -> {
                UI_SpanText.visibility = View.GONE
                UI_PhotoRecyclerYearView.visibility = View.VISIBLE
            }
        }
    }
}
