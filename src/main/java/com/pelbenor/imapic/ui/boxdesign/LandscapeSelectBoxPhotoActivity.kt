/*
 * Shows the photos passed in by the caller as three grids: day (3 columns), month (5) and year
 * (13). The user ticks photos in the day grid and submits them as JSON to the album named by
 * albumId. When pageState is 1, the screen instead takes a new album name, creates the album and
 * closes. initView builds the adapters over the three shared lists, and initData then refills
 * those lists in place and refreshes the adapters. Tapping a month or year cell scrolls the next
 * finer grid to the photo with the same Id and switches to that grid.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.LandcsapeBoxPhotoAdapter
import com.pelbenor.imapic.adapter.LandscapeBoxPhotoSelectAdapter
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
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_landscape_select_box_photo.*

import okhttp3.MediaType
import okhttp3.RequestBody

class LandscapeSelectBoxPhotoActivity : BaseActivity() {

    /**
     * Selects the visible grid in setPhotoPage: 0 is day, 1 is month, 2 is year.
     */
    private var photoPage = 0

    /**
     * States 0 and 3 show the photo layout and 1 shows the album-name layout; any other value
     * leaves both layouts as they were.
     */
    var pageState = 0

    fun setPageState() {
        when(pageState) {
            0 ->{
                UI_PhotoLayout.visibility = View.VISIBLE
                UI_editAlbumLayout.visibility = View.GONE
            }
            1 ->{
                UI_PhotoLayout.visibility = View.GONE
                UI_editAlbumLayout.visibility = View.VISIBLE
            }
            3 ->{
                UI_PhotoLayout.visibility = View.VISIBLE
                UI_editAlbumLayout.visibility = View.GONE
            }
        }
    }

    /**
     * These three lists are handed to the adapters by reference, so they are cleared and refilled
     * in place and never reassigned.
     */
    private val dayList = ArrayList<MyBoxPhoto>()

    private val monthList = ArrayList<MyBoxPhoto>()

    private val yearList = ArrayList<MyBoxPhoto>()

    private lateinit var boxPhotoDayAdapter: LandscapeBoxPhotoSelectAdapter

    lateinit var boxPhotoMonthAdapter:LandcsapeBoxPhotoAdapter

    lateinit var boxPhotoYearAdapter:LandcsapeBoxPhotoAdapter

    /**
     * Holds the PicsBean objects ticked in the day grid; the click handler keeps each bean's
     * isSelect flag in step with its membership here.
     */
    val selectPhotoList = ArrayList<HttpBoxPhotoBean.DataBean.PicsBean>()

    var albumId :String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_landscape_select_box_photo)


        // initView must run first because initData notifies adapters that are lateinit and only
        // created in initView.
        initView()
        initData()
    }

    private fun initData() {

        // The caller must put an IntentBoxPhotoBean under "intentBoxPhoto"; if the extra is
        // missing, the cast of null to the non-null type throws.
        @Suppress("UNCHECKED_CAST")
        val intentBoxPhotoBean = intent.getSerializableExtra("intentBoxPhoto") as IntentBoxPhotoBean

        albumId = intent.getStringExtra("albumId")

        dayList.clear()
        monthList.clear()
        yearList.clear()

        dayList.addAll(intentBoxPhotoBean.dayList)
        monthList.addAll(intentBoxPhotoBean.monthList)
        yearList.addAll(intentBoxPhotoBean.yearList)

        boxPhotoDayAdapter.notifyDataSetChanged()
        boxPhotoMonthAdapter.notifyDataSetChanged()
        boxPhotoYearAdapter.notifyDataSetChanged()

        setPhotoPage()

        hideProgress()

    }

    @SuppressLint("SetTextI18n")
    private fun initView() {

        UI_TitleBack.setOnClickListener { finish() }


        //时间类型按钮
        UI_SpanText.setOnClickListener {
            // Each tap steps one level coarser: day to month, month to year; at year, photoPage
            // stays 2.
            when(photoPage) {
                0 ->{
                    photoPage = 1
                    setPhotoPage()
                }
                1 ->{
                    photoPage = 2
                    setPhotoPage()
                }
            }
            setPhotoPage()
        }

        UI_Submit.setOnClickListener {

            // Without an album there is nowhere to add photos, so the submit stops here with a
            // toast.
            if(StringUtils.isTrimEmpty(albumId)) {
                ToastUtils.showLong("提交异常,相册不存在")
                return@setOnClickListener
            }

            // An empty selection closes the screen without sending any request.
            if(selectPhotoList.size == 0) {
                finish()
                return@setOnClickListener
            }

            // One ZZPicsBean is built per selected photo, in the order the photos were ticked, and
            // Gson serializes the whole ZZPics as the JSON request body.
            val zzPics = ZZPics()
            for (p in selectPhotoList) {
                zzPics.pics.add(ZZPicsBean(p.Id,p.CaseID,p.HouseTypeID,p.Image))
            }
            zzPics.albumId = albumId
            // The request runs on the IO scheduler and the callbacks run on the main thread; a
            // response whose success is not 1 leaves the screen open without a message.
            RetrofitManager.getInstance()
                    .apiService()
                    .addImgToRenderingAlbum(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),Gson().toJson(zzPics)))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<SBBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: SBBean) {
                            if (model.success == 1) {
                                ToastUtils.showLong("添加成功")
                                finish()
                            }
                        }
                    })
        }




        val text = UI_PhotoRecyclerDayView
        // These column counts match the spanCount given to each adapter below, so rows and headers
        // line up.
        text.layoutManager = GridLayoutManager(this, 3)
        UI_PhotoRecyclerMonthView.layoutManager = GridLayoutManager(this, 5)
        UI_PhotoRecyclerYearView.layoutManager = GridLayoutManager(this, 13)


        boxPhotoDayAdapter = LandscapeBoxPhotoSelectAdapter(this, dayList)
        boxPhotoDayAdapter.spanCount = 3
        boxPhotoDayAdapter.setEmptyView(R.layout.empty_layout,text.parent as ViewGroup)
        // position indexes dayList directly, so adapter positions must equal list indices; header
        // rows ignore clicks.
        boxPhotoDayAdapter.setOnItemClickListener { adapter, view, position ->
            val data = dayList[position]
            if (!data.isHeader) {
                if (data.t.isSelect) {
                    selectPhotoList.remove(data.t)
                    data.t.isSelect = false
                } else {
                    selectPhotoList.add(data.t)
                    data.t.isSelect = true
                }
                // A full refresh redraws the tick state of every cell, not just the clicked one.
                adapter.notifyDataSetChanged()
            }
        }
        text.adapter = boxPhotoDayAdapter

        boxPhotoMonthAdapter = LandcsapeBoxPhotoAdapter(this,monthList,5,0)
        boxPhotoMonthAdapter.spanCount = 5
        boxPhotoMonthAdapter.setEmptyView(R.layout.empty_layout,UI_PhotoRecyclerMonthView.parent as ViewGroup)
        boxPhotoMonthAdapter.setOnItemClickListener { adapter, view, position ->
            val data = monthList[position]
            if (!data.isHeader) {
                // The safe cast lets header entries with a null t compare as null instead of
                // failing. first throws if no day entry has the clicked Id. For example, a month
                // cell with Id 42 that sits at dayList index 17 scrolls the day grid to 17.
                val findItem = dayList.first { (it.t as HttpBoxPhotoBean.DataBean.PicsBean?)?.Id == (data.t as HttpBoxPhotoBean.DataBean.PicsBean).Id }
                val findIndex = dayList.indexOf(findItem)
                UI_PhotoRecyclerDayView.smoothScrollToPosition(findIndex)
            }
            // This runs outside the header check, so tapping a header also switches to the day
            // grid.
            photoPage = 0
            setPhotoPage()
        }
        UI_PhotoRecyclerMonthView.adapter = boxPhotoMonthAdapter

        boxPhotoYearAdapter = LandcsapeBoxPhotoAdapter(this,yearList,13,0)
        boxPhotoYearAdapter.spanCount = 13
        boxPhotoYearAdapter.setEmptyView(R.layout.empty_layout,UI_PhotoRecyclerYearView.parent as ViewGroup)
        boxPhotoYearAdapter.setOnItemClickListener { adapter, view, position ->
            val data = yearList[position]
            if (!data.isHeader) {
                // Same lookup one level up: the year cell's Id is searched in monthList, and the
                // month grid is scrolled to it.
                val findItem = monthList.first { (it.t as HttpBoxPhotoBean.DataBean.PicsBean?)?.Id == (data.t as HttpBoxPhotoBean.DataBean.PicsBean).Id }
                val findIndex = monthList.indexOf(findItem)
                UI_PhotoRecyclerMonthView.smoothScrollToPosition(findIndex)
            }
            photoPage = 1
            setPhotoPage()
        }
        UI_PhotoRecyclerYearView.adapter = boxPhotoYearAdapter

        UI_BackBtn.setOnClickListener {
            finish()
        }


        UI_editAlbum.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                if (StringUtils.isTrimEmpty(v.text.toString())) {
                    ToastUtils.showLong("请输入相册名")
                    // Returning false leaves the event unconsumed, so the keyboard stays up for
                    // the user to type a name.
                    return@setOnEditorActionListener false
                }
                val imm: InputMethodManager =
                        getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(UI_editAlbum.windowToken, 0)
                showProgress()

                // The album is created from the typed name. On success the new Id from Data
                // becomes albumId, and RefreshAlbumEvent is posted on RxBus so subscribers
                // elsewhere can reload before this screen closes.
                RetrofitManager.getInstance().apiService().addRenderingAlbum(v.text.toString())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<CommonV2Bean>() {

                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: CommonV2Bean) {
                                if (model.success == 1) {
                                    //成功
                                    ToastUtils.showLong(model.Message)
                                    pageState = 0
                                    albumId = model.Data.toString()
                                    setPageState()
                                    Log.d("devuser","LandscapeSelectBoxPhotoActivity  创建相册")
                                    RxBus.get().post(RefreshAlbumEvent())
                                    finish()
                                } else {
                                    ToastUtils.showLong("创建失败,请重试")
                                }
                            }

                        })

                // Returning true consumes the action so the editor does not handle Done a second
                // time.
                return@setOnEditorActionListener true
            }

            return@setOnEditorActionListener false
        }


        // The caller picks the starting layout through the "page" extra, which defaults to the
        // photo layout.
        pageState = intent.getIntExtra("page",0)
        setPageState()
    }

    @SuppressLint("SetTextI18n")
    private fun setPhotoPage() {
        UI_PhotoRecyclerDayView.visibility = View.GONE
        UI_PhotoRecyclerMonthView.visibility = View.GONE
        UI_PhotoRecyclerYearView.visibility = View.GONE

        when(photoPage) {
            0 ->{
                UI_SpanText.visibility = View.GONE
                UI_SpanText.text = "月度"
                UI_PhotoRecyclerDayView.visibility = View.VISIBLE
            }
            1 ->{
                UI_SpanText.visibility = View.GONE
                UI_SpanText.text = "年度"
                UI_PhotoRecyclerMonthView.visibility = View.VISIBLE
            }
            2 ->{
                UI_SpanText.visibility = View.GONE
                UI_PhotoRecyclerYearView.visibility = View.VISIBLE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // MobclickAgent onResume here and onPause below are paired so the analytics library can
        // record when this screen is shown.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
}
