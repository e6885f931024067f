/*
 * Shows the images of one rendering album in a grid, reloads them from the server each time the
 * screen becomes visible, and lets the user switch between viewing and selecting. dayList backs
 * the adapter, and selectPhotoList holds the picked entries from it. Both are changed only on the
 * main thread, followed by notifyDataSetChanged. In select mode the picked images can be deleted
 * on the server or passed to BoxAlbumAddActivity. An AlbumIdEvent received on RxBus posts either
 * the event's images or the current selection to the album whose id the event carries.
 */
package com.pelbenor.imapic.ui.album

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.BoxPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.AlbumPhotoBean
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

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class BoxAlbumPhotoActivity : BaseActivity() {
    lateinit var photoAdapter: BoxPhotoAdapter
    /**
     * Holds the same MyBoxPhoto instances that dayList holds, so the removals at delete time and
     * on deselect act on the entries shown in the grid.
     */
    val selectPhotoList = ArrayList<MyBoxPhoto>()
    /**
     * The adapter keeps this list itself. Rows are changed by mutating it and then calling
     * notifyDataSetChanged, never by replacing it, and some rows are header entries (isHeader).
     */
    val dayList = ArrayList<MyBoxPhoto>()
    private var photoMode = 0 //0 查看 1 选择

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_box_album_photo)
        initView()
        initEvent()
    }

    private fun initEvent() {
        // Which images are posted depends on the event: its own list when it has any items,
        // otherwise selectPhotoList. For example, an event with 2 items posts those 2, one with 0
        // items and 3 selected posts the 3 selected, and one with neither posts nothing.
        compositeDisposable.add(RxBus.get().register(AlbumIdEvent::class.java, Consumer<AlbumIdEvent> {
            showProgress()
            if (it.list.size > 0) {
                // Each image becomes a ZZPicsBean of Id, CaseID, HouseTypeID and Image, and the
                // batch is tagged with the event's album id.
                val zzPics = ZZPics()
                for (item in it.list) {
                    val zzPicsBean =
                        ZZPicsBean(
                            item.t.Id,
                            item.t.CaseID,
                            item.t.HouseTypeID,
                            item.t.Image
                        )
                    zzPics.pics.add(zzPicsBean)
                }
                zzPics.albumId = it.id
                // The batch is sent as a JSON body. The request runs on the io scheduler and the
                // callbacks run on the main thread, so they may touch views.
                RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(zzPics)
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<SBBean>() {
                        override fun onSuccess(model: SBBean) {
                            // Feedback is shown only when success is 1. The grid is not reloaded
                            // here, because the images go to the album named by the event.
                            if (model.success == 1) {
                                ToastUtils.showLong("添加成功")
                            }
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            } else {
                showProgress()
                val zzPics = ZZPics()
                if (selectPhotoList.size > 0) {
                    for (item in selectPhotoList) {
                        val zzPicsBean =
                            ZZPicsBean(
                                item.t.Id,
                                item.t.CaseID,
                                item.t.HouseTypeID,
                                item.t.Image
                            )
                        zzPics.pics.add(zzPicsBean)
                    }
                    zzPics.albumId = it.id
                    RetrofitManager.getInstance().apiService().addImgToRenderingAlbum(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(zzPics)
                        )
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<SBBean>() {
                            override fun onSuccess(model: SBBean) {
                                if (model.success == 1) {
                                    ToastUtils.showLong("添加成功")
                                }
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }
                        })
                } else {
                    // There is nothing to send, so the spinner opened at the start of the handler
                    // is closed straight away.
                    hideProgress()
                }
            }
        }))
    }

    /**
     * View mode shows only the add bar. Select mode hides it and shows the add-to and delete bars.
     */
    private fun setPhotoMode() {
        when (photoMode) {
            0 -> {
                findViewById<RelativeLayout>(R.id.UI_AddTo).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Delete).visibility = View.GONE
                findViewById<RelativeLayout>(R.id.UI_Add).visibility = View.VISIBLE
            }
            1 -> {
                findViewById<RelativeLayout>(R.id.UI_AddTo).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.UI_Delete).visibility = View.VISIBLE
                findViewById<RelativeLayout>(R.id.UI_Add).visibility = View.GONE
            }
        }
    }

    private fun initView() {
        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.UI_Select).setOnClickListener {
            // Flips between the two modes and swaps the label. It then updates the bars and the
            // adapter's mode, and redraws every row so the rows reflect the new mode.
            when (photoMode) {
                0 -> {
                    findViewById<TextView>(R.id.UI_Select).text = "取消"
                    photoMode = 1
                }
                1 -> {
                    findViewById<TextView>(R.id.UI_Select).text = "选择"
                    photoMode = 0
                }
            }
            setPhotoMode()
            photoAdapter.setMode(photoMode)
            photoAdapter.notifyDataSetChanged()
        }
        findViewById<RelativeLayout>(R.id.UI_AddTo).setOnClickListener {
            // The whole selection is handed over as one extra, and nothing is opened when no image
            // is picked.
            if (selectPhotoList.size > 0) {
                val intent = Intent()
                intent.putExtra("selectPhotoList", selectPhotoList)
                intent.setClass(
                    this@BoxAlbumPhotoActivity,
                    BoxAlbumAddActivity::class.java
                )
                ActivityUtils.startActivity(intent)
            } else {
                ToastUtils.showShort("至少选择一个添加")
            }
        }
        findViewById<RelativeLayout>(R.id.UI_Delete).setOnClickListener {
            if (selectPhotoList.size > 0) {
                showProgress()
                // The delete request carries only the image Ids, sent as a JSON array; picking
                // images 12 and 15 sends [12, 15].
                val temp = ArrayList<Int>()
                for (item in selectPhotoList) {
                    temp.add(item.t.Id)
                }
                RetrofitManager.getInstance().apiService().delRenderingAlbumImgs(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(temp)
                    )
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onSuccess(model: ResponseBody) {
                            // The response body is not inspected. Any delivered response removes
                            // the picked entries from the grid and empties the selection.
                            dayList.removeAll(selectPhotoList)
                            selectPhotoList.clear()
                            photoAdapter.notifyDataSetChanged()
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            } else {
                ToastUtils.showShort("至少选择一个删除")
            }
        }
        // This sets the bars for the starting mode, which is 0, before any click can change it.
        setPhotoMode()
        findViewById<RelativeLayout>(R.id.UI_Add).setOnClickListener {
            // Forwards the album data this screen was opened with (intentBoxPhoto and albumId) to
            // the picker, starting it at page 0.
            val map = Intent()
            val intentBoxPhotoBean =
                intent.getSerializableExtra("intentBoxPhoto") as IntentBoxPhotoBean
            map.putExtra("intentBoxPhoto", intentBoxPhotoBean)
            map.putExtra("albumId", intent.getStringExtra("albumId"))
            map.putExtra("page", 0)
            map.setClass(this@BoxAlbumPhotoActivity, SelectBoxPhotoActivity::class.java)
            ActivityUtils.startActivity(map)
        }

        // The adapter receives dayList by reference and the current mode, which later clicks
        // update through setMode.
        photoAdapter = BoxPhotoAdapter(this, dayList, 3, photoMode)
        photoAdapter.setOnItemClickListener { adapter, view, position ->
            val boxPhoto = dayList[position]

            // Header rows ignore taps in both modes. In select mode a tap flips the image's
            // isSelect flag and its membership in selectPhotoList together, so the two stay in
            // step. In view mode a tap opens the viewer for that single image.
            if (!boxPhoto.isHeader && photoMode == 1) {
                if (boxPhoto.t.isSelect) {
                    selectPhotoList.remove(boxPhoto)
                    boxPhoto.t.isSelect = false
                } else {
                    selectPhotoList.add(boxPhoto)
                    boxPhoto.t.isSelect = true
                }
                adapter.notifyDataSetChanged()
            } else if (!boxPhoto.isHeader && photoMode == 0) {
                val intent = Intent()
                intent.putExtra("boxPhoto", boxPhoto.t)
                intent.putExtra("type", 1)
                intent.putExtra("photoType", 1)
                intent.setClass(this@BoxAlbumPhotoActivity, PhotoViewActivity::class.java)
                ActivityUtils.startActivity(intent)
            }

        }
        val gridLayoutManager = GridLayoutManager(this, 3)

        // The empty layout is attached to the RecyclerView's parent and shows while dayList has no
        // rows.
        photoAdapter.setEmptyView(R.layout.empty_layout, findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView).parent as ViewGroup)
        findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView).layoutManager = gridLayoutManager

        findViewById<RecyclerView>(R.id.UI_PhotoRecyclerView).adapter = photoAdapter
    }

    override fun onStart() {
        // Loading here rather than in onCreate refreshes the grid whenever the user returns, for
        // example after adding images in SelectBoxPhotoActivity.
        super.onStart()
        initData()
    }

    private fun initData() {

        val albumId = intent.getStringExtra("albumId")
        val albumName = intent.getStringExtra("albumName")
        findViewById<TextView>(R.id.UI_AlbumName).text = albumName
        showProgress()
        // The album id and name come from the launching intent, and the name is shown before the
        // request starts.
        RetrofitManager.getInstance().apiService().getRenderingAlbumImgs(albumId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<AlbumPhotoBean>() {
                override fun onSuccess(model: AlbumPhotoBean) {

                    // Only a response with success 1 rebuilds the grid. That rebuild also empties
                    // the selection, so stale picks cannot point at entries that are gone.
                    // photoMode is left unchanged.
                    if (model.success == 1) {
                        dayList.clear()
                        selectPhotoList.clear()
                        for (item in model.Data) {
                            // Each server item is wrapped as a non-header MyBoxPhoto, and the list
                            // order is kept as received.
                            dayList.add(MyBoxPhoto(item))
                        }
                        photoAdapter.notifyDataSetChanged()
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

}
