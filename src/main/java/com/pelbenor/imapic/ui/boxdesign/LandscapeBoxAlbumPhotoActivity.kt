/*
 * Shows the photos of one album, loaded by the albumId in the launching intent, in a three-column
 * grid, and switches between a viewing mode and a selection mode. dayList is handed to the adapter
 * as the same instance, so every change to it is followed by notifyDataSetChanged. selectPhotoList
 * holds the dayList entries whose PicsBean isSelect flag is set. Selected photos can be deleted on
 * the server and then dropped locally, or passed to another screen. An AlbumIdEvent arriving over
 * RxBus adds either the event's photos or the current selection to the album that the event names.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.LandcsapeBoxPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AlbumPhotoBean
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.IntentBoxPhotoBean
import com.pelbenor.imapic.bean.MyBoxPhoto
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.bean.ZZPics
import com.pelbenor.imapic.bean.ZZPicsBean
import com.pelbenor.imapic.config.AlbumIdEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_landscape_box_album_photo.*
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class LandscapeBoxAlbumPhotoActivity: BaseActivity() {
    /**
     * Photos of the album in display order; the adapter holds this same list instance, so it is
     * changed in place and never replaced.
     */
    internal val dayList = ArrayList<MyBoxPhoto>()
    lateinit var photoAdapter: LandcsapeBoxPhotoAdapter
    /**
     * Read by setPhotoMode, the adapter and the item click listener to decide which buttons show
     * and what a tap does.
     */
    private var photoMode = 0 //0 正常查看模式 1 选择模式
    /**
     * Subset of dayList picked in mode 1; the item click listener keeps it in step with each
     * entry's isSelect flag.
     */
    internal val selectPhotoList = ArrayList<MyBoxPhoto>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_landscape_box_album_photo)
        // initView must run first because it assigns the lateinit photoAdapter that the event
        // handler and initData's callback use later.
        initView()
        initEvent()

    }
    private fun initEvent(){
        // The event's own photo list is sent when it is non-empty; an empty list falls back to
        // this screen's current selection. A cancel (type 3) sends nothing. Registration is kept
        // in compositeDisposable alongside the other subscriptions.
        compositeDisposable.add(RxBus.get()!!.register<AlbumIdEvent>(AlbumIdEvent::class.java, Consumer<AlbumIdEvent> { event: AlbumIdEvent ->
            if (event.type == 3) return@Consumer
            showProgress()
            val zzpics = ZZPics()
            // For example, an event with two photos sends a body with two ZZPicsBean entries and
            // albumId set to event.id.
            if (event.list.size > 0){
                for (photo in event.list) {
                    // Each photo's t is cast to PicsBean; an entry holding any other type throws
                    // ClassCastException here.
                    zzpics.pics.add(
                        ZZPicsBean(
                            (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).Id,
                            (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).CaseID,
                            (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).HouseTypeID,
                            (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).Image
                        )
                    )
                }
                zzpics.albumId = event.id
                // The body is zzpics as Gson JSON. subscribeOn runs the request on the io
                // scheduler wherever it sits in the chain, and observeOn delivers the callbacks on
                // the main thread so they can touch views.
                RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(zzpics)
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<SBBean>() {
                        // Closes the progress opened above once the request ends; the toast below
                        // appears only when success is 1.
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: SBBean) {
                            if (model.success == 1){
                                ToastUtils.showLong("添加成功")
                            }
                        }
                    })
            }else {
                showProgress()
                val zzpics = ZZPics()
                if (selectPhotoList.size > 0){
                    for (photo in selectPhotoList) {
                        zzpics.pics.add(
                            ZZPicsBean(
                                (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).Id,
                                (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).CaseID,
                                (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).HouseTypeID,
                                (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).Image
                            )
                        )
                    }
                    zzpics.albumId = event.id
                    RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(zzpics)
                        )
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<SBBean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: SBBean) {
                                if (model.success == 1){
                                    ToastUtils.showLong("添加成功")
                                }
                            }
                        })
                } else {
                    // With neither event photos nor a selection there is nothing to send, so the
                    // progress opened above is closed at once.
                    hideProgress()
                }
            }
        }))
    }
    /**
     * Maps photoMode to the bottom buttons: mode 0 shows only UI_Add, and mode 1 shows UI_AddTo
     * and UI_Delete. Any other value leaves visibility as it was.
     */
    private fun setPhotoMode(){
        when (photoMode) {
            0 -> {
                UI_AddTo.visibility = View.GONE
                UI_Delete.visibility = View.GONE
                UI_Add.visibility = View.VISIBLE
            }
            1->{
                UI_AddTo.visibility = View.VISIBLE
                UI_Delete.visibility = View.VISIBLE
                UI_Add.visibility = View.GONE
            }
        }
    }
    private fun initView(){
        UI_BackBtn.setOnClickListener {
            finish()
        }
        // Toggles the mode, for example from 0 to 1 with the label changed. The buttons and the
        // adapter are then refreshed to the new mode so the grid redraws.
        UI_Select.setOnClickListener {
            when (photoMode) {
                0 -> {
                    UI_Select.text = "取消"
                    photoMode = 1
                }
                1 -> {
                    UI_Select.text = "选择"
                    photoMode = 0
                }
            }
            setPhotoMode()
            photoAdapter.setMode(photoMode)
            photoAdapter.notifyDataSetChanged()
        }
        // Hands the selected photos to LandcsapeBoxAlbumAddActivity as an extra; with an empty
        // selection it only shows a toast.
        UI_AddTo.setOnClickListener {
            if (selectPhotoList.size > 0){
                val intent = Intent()
                intent.putExtra("selectPhotoList", selectPhotoList)
                intent.setClass(this,LandcsapeBoxAlbumAddActivity::class.java)
                ActivityUtils.startActivity(intent)
            }else{
                ToastUtils.showShort("至少选择一个添加")
            }
        }
        UI_Delete.setOnClickListener {
            if (selectPhotoList.size > 0){
                showProgress()
                // The delete body is a JSON array of the selected PicsBean Ids, for example [12,
                // 15].
                val temp = ArrayList<Int>()
                for (photo in selectPhotoList){
                    temp.add((photo.t as HttpBoxPhotoBean.DataBean.PicsBean).Id)
                }
                RetrofitManager.getInstance().apiService().delRenderingAlbumImgs(RequestBody.create(
                    MediaType.parse("application/json;charset=UTF-8"),
                    Gson().toJson(temp)
                ))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<ResponseBody>(){
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // Removes the same selected instances from dayList and empties the
                            // selection before the grid is redrawn.
                            dayList.removeAll(selectPhotoList)
                            selectPhotoList.clear()
                            photoAdapter.notifyDataSetChanged()
                        }
                    })
            }else{
                ToastUtils.showShort("至少选择一个删除")
            }
        }

        // Applies the starting mode 0 so that only UI_Add is visible before any toggle.
        setPhotoMode()
        UI_Add.setOnClickListener{
            val photoIntent = Intent()
            // Copies intentBoxPhoto and albumId from this screen's own intent and opens the picker
            // at page 0. The cast throws if the launching intent carries no intentBoxPhoto extra.
            photoIntent.putExtra("intentBoxPhoto",intent.getSerializableExtra("intentBoxPhoto") as IntentBoxPhotoBean)
            photoIntent.putExtra("albumId",intent.getStringExtra("albumId"))
            photoIntent.putExtra("page",0)
            photoIntent.setClass(this,LandscapeSelectBoxPhotoActivity::class.java)
            ActivityUtils.startActivity(photoIntent)
        }
        // The listeners above only run after a click, which comes after this line, so by then the
        // lateinit photoAdapter is already assigned.
        photoAdapter = LandcsapeBoxPhotoAdapter(this,dayList,3,photoMode)

        photoAdapter.setOnItemClickListener { adapter, _, position ->
            val photo = dayList[position]
            // Header rows are ignored. In mode 1 a tap flips the photo's isSelect flag and its
            // membership in selectPhotoList together; in mode 0 it opens
            // LandscapePhotoViewActivity with type 1.
            if (!photo.isHeader && photoMode == 1){
                if ((photo.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect){
                    selectPhotoList.remove(photo)
                    (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect = false
                }else{
                    selectPhotoList.add(photo)
                    (photo.t as HttpBoxPhotoBean.DataBean.PicsBean).isSelect = true
                }
                adapter.notifyDataSetChanged()
            }else if (!photo.isHeader && photoMode == 0){
                val intent = Intent()
                intent.putExtra("boxPhoto", photo.t)
                intent.putExtra("type",1)
                intent.setClass(this, LandscapePhotoViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
        }

        val gridLayoutManager = GridLayoutManager(this, 3)
        photoAdapter.run {
            // The empty layout is inflated with the RecyclerView's parent as its parent view
            // group.
            setEmptyView(R.layout.empty_layout,UI_PhotoRecyclerView.parent as ViewGroup)
        }
        UI_PhotoRecyclerView.layoutManager = gridLayoutManager
        UI_PhotoRecyclerView.adapter = photoAdapter
    }
    override fun onStart() {
        super.onStart()
        // Loading in onStart rather than onCreate refreshes the album each time the screen becomes
        // visible again, for example after returning from the picker.
        initData()
    }
    private fun initData(){
        val id = intent.getStringExtra("albumId")
        val name = intent.getStringExtra("albumName")
        UI_AlbumName.text = name
        showProgress()
        RetrofitManager.getInstance().apiService().getRenderingAlbumImgs(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<AlbumPhotoBean>(){
                override fun onCompleted() {
                    hideProgress()
                }

                // Only success 1 replaces the contents. Both lists are cleared and each Data item
                // is wrapped in a new MyBoxPhoto, so earlier selections do not carry over.
                override fun onSuccess(model: AlbumPhotoBean) {
                    if (model.success == 1){
                        dayList.clear()
                        selectPhotoList.clear()
                        for (photo in model.Data){
                            dayList.add(MyBoxPhoto(photo))
                        }
                        photoAdapter.notifyDataSetChanged()
                    }
                }
            })
    }
    override fun onResume() {
        super.onResume()
        // Analytics session tracking; this call is paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Passes every activity result on to UMShareAPI as well as to the base class.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
