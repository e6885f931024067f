/*
 * Shows one photo passed in through the intent and lets the user zoom it, open a web page by
 * tapping it, save it to the gallery, share it or delete it. Every network call runs on the IO
 * scheduler and reports on the main thread, with the progress indicator shown before the call and
 * hidden in onCompleted. A successful delete posts refresh events and closes the screen. Saving
 * goes through the permission dispatcher's saveImageWithPermissionCheck, and permission results
 * are sent back to it through onRequestPermissionsResult.
 */
package com.pelbenor.imapic.ui.album

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.RelativeLayout
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ToastUtils
import com.bm.library.PhotoView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.HttpBoxPhotoBean
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.config.RefreshAlbumEvent
import com.pelbenor.imapic.config.RefreshPhotoEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.utils.saveBmp2Gallery
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.util.UUID

/**
 * The dispatcher and the pending permission request call saveImage from outside this class, so it
 * must stay non-private.
 */
@RuntimePermissions
class PhotoViewActivity : BaseActivity() {

    /**
     * initView enables the PhotoView before initData loads the image into it and attaches the
     * click handlers.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_view)
        initView()

        initData()
    }

    private fun initData() {
        // The unchecked cast throws if the extra is missing or of another type, so every caller
        // must supply "boxPhoto".
        val boxPhoto = intent.getSerializableExtra("boxPhoto") as HttpBoxPhotoBean.DataBean.PicsBean

        // A missing extra falls back to 0, which selects rendered-image deletion below.
        val photoType = intent.getIntExtra("photoType", 0)

        val photoView: PhotoView = findViewById(R.id.UI_PhotoView)
        photoView.load(boxPhoto.Image)

        // This routes through the dispatcher, so the storage permissions are asked for first when
        // they are not yet held.
        findViewById<RelativeLayout>(R.id.UI_Save).setOnClickListener {
            saveImageWithPermissionCheck(boxPhoto.Image)
        }

        photoView.setOnClickListener {
            val intent = Intent()
            intent.setClass(this@PhotoViewActivity, LandscapeGuideWebViewActivity::class.java)
            intent.putExtra("url", boxPhoto.NewPelbenor)
            ActivityUtils.startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.UI_Share).setOnClickListener {
            showProgress()
            // Inside this lambda, intent is the activity's intent. Its "type" extra, which is
            // separate from photoType, picks the endpoint: 0 or missing uses imgToShareImgs, and
            // any other value uses imgToShareAlbumImgs. The body is a JSON array holding this one
            // photo's Id.
            val apiObservable = if (intent.getIntExtra("type", 0) == 0) {
                RetrofitManager.instance.apiService().imgToShareImgs(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(arrayListOf(boxPhoto.Id))
                    )
                )
            } else {
                RetrofitManager.instance.apiService().imgToShareAlbumImgs(
                    RequestBody.create(
                        MediaType.parse("application/json;charset=UTF-8"),
                        Gson().toJson(arrayListOf(boxPhoto.Id))
                    )
                )
            }

            // subscribeOn moves the request onto an IO thread wherever it appears in the chain,
            // while observeOn makes the dialog get built on the UI thread.
            apiObservable.observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(object : HttpObserver<SBBean>(){
                    override fun onSuccess(model: SBBean) {
                        // Any success value other than 1 shows nothing; the progress indicator is
                        // still cleared in onCompleted.
                        if (model.success == 1){
                            ShareDiaLog.createBuilder(this@PhotoViewActivity)
                                .setUrl(model.NewData.newdejian)
                                .setTitle("我的设计")
                                .setContext("得见 - 家居场景化智能导购")
                                .setImageUrl_2(boxPhoto.Image)
                                .showAllowingStateLoss()
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
        }

        // This one-element id list is built once and sent by both delete branches.
        val temp = arrayListOf(boxPhoto.Id)
        findViewById<RelativeLayout>(R.id.UI_Delete).setOnClickListener {
            // photoType 0: rendered image, 1: album image
            when(photoType){
                0 -> {
                    showProgress()
                    RetrofitManager.instance.apiService().delRenderingImage(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(temp)
                        )
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<ResponseBody>(){
                            override fun onSuccess(model: ResponseBody) {
                                // Both events are posted so that album and photo listeners can
                                // reload before this screen closes.
                                RxBus.get().post(RefreshAlbumEvent())
                                RxBus.get().post(RefreshPhotoEvent())
                                finish()
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }
                        })
                }
                1 -> {
                    showProgress()
                    RetrofitManager.instance.apiService().delRenderingAlbumImgs(
                        RequestBody.create(
                            MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(temp)
                        )
                    ).observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(object : HttpObserver<ResponseBody>(){
                            override fun onSuccess(model: ResponseBody) {
                                RxBus.get().post(RefreshAlbumEvent())
                                RxBus.get().post(RefreshPhotoEvent())
                                finish()
                            }

                            override fun onCompleted() {
                                hideProgress()
                            }
                        })
                }
            }
        }

        // This runs right after the listeners are attached; none of the requests above has started
        // yet, because each starts only on a click.
        hideProgress()
    }

    private fun initView() {
        findViewById<PhotoView>(R.id.UI_PhotoView).enable()
    }

    /**
     * The dispatcher calls this directly only when both storage permissions are already held, and
     * otherwise only after they are granted.
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun saveImage(imageUrl: String) {
        showProgress()
        // Glide decodes the URL into a Bitmap and hands it to the target below.
        Glide.with(this)
            .asBitmap()
            .load(imageUrl)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // The gallery write runs on a new thread so that the file I/O stays off the
                    // main thread, where onResourceReady is called.
                    object : Thread() {
                        override fun run() {
                            saveBmp2Gallery(
                                this@PhotoViewActivity,
                                resource,
                                UUID.randomUUID().toString().replace("-", "").substring(0, 8)
                            ) {
                                // The callback may arrive on the worker thread, so the toast and
                                // hideProgress are posted to the UI thread; it is true when the
                                // save succeeded.
                                runOnUiThread {
                                    if (it) {
                                        ToastUtils.showLong("保存成功")
                                    } else {
                                        ToastUtils.showLong("保存失败")
                                    }
                                    hideProgress()
                                }
                            }
                        }
                    }.start()
                }

                // A failed download shows the same failure toast as a failed write.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    ToastUtils.showLong("保存失败")
                    hideProgress()
                }
            })
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The two-argument call resolves to the dispatcher's extension function, which resumes a
        // pending save only for REQUEST_SAVEIMAGE.
        onRequestPermissionsResult(requestCode, grantResults)
    }

}
