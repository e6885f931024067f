/*
 * Shows a single design photo full screen and lets the user zoom it, open its guide page, save it
 * to the gallery, share it or delete it. The photo bean and an integer type come from the
 * launching intent, and the type picks the share and delete endpoints: 0 for renderings, 1 for
 * album images. Network calls run on the IO scheduler and report back on the main thread, with
 * showProgress and hideProgress wrapped around them. Saving goes through the generated permissions
 * dispatcher, so saveImage runs only once the storage permissions are held. Permission and
 * activity results are forwarded to the dispatcher and to the share SDK.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.WindowManager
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
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.web.LandscapeGuideWebViewActivity
import com.pelbenor.imapic.utils.saveBmp2Gallery
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions
import java.util.UUID

@RuntimePermissions
class LandscapePhotoViewActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView, so the first layout is already drawn
        // without the status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_landscape_photo_view)
        // initView runs first, so the PhotoView's gestures are on before the image and click
        // listeners are attached.
        initView()
        initData()
    }

    private fun initData() {
        // The launching intent must carry a "boxPhoto" extra of this exact type, because the
        // non-null cast throws if it is missing or of another class.
        val boxPhoto = intent.getSerializableExtra("boxPhoto") as HttpBoxPhotoBean.DataBean.PicsBean
        // A missing "type" extra reads as 0, so the rendering endpoints are the default.
        val photoType = intent.getIntExtra("type",0)

        findViewById<PhotoView>(R.id.UI_PhotoView).load(boxPhoto.Image)

        findViewById<RelativeLayout>(R.id.UI_Save).setOnClickListener {
            // Saving is not called directly; the dispatcher checks the storage permissions first
            // and may defer the call until they are granted.
            LandscapePhotoViewActivityPermissionsDispatcher.saveImageWithPermissionCheck(this, imageUrl = boxPhoto.Image)
        }

        // Tapping the photo opens the web guide page whose address is the bean's NewPelbenor
        // field.
        findViewById<PhotoView>(R.id.UI_PhotoView).setOnClickListener {
            val intent = Intent()
            intent.setClass(this, LandscapeGuideWebViewActivity::class.java)
            intent.putExtra("url", boxPhoto.NewPelbenor)
            ActivityUtils.startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.UI_Share).setOnClickListener {
            showProgress()
            // Share treats every non-zero type as an album image, while delete below acts only on
            // exactly 0 or 1. The body is a one-element JSON array holding the photo's Id.
            val request = if (intent.getIntExtra("type", 0) == 0)
                RetrofitManager.getInstance().apiService()
                        .imgToShareImgs(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                Gson().toJson(arrayListOf(boxPhoto.Id))))
            else RetrofitManager.getInstance().apiService()
                    .imgToShareAlbumImgs(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                            Gson().toJson(arrayListOf(boxPhoto.Id))))
            // The request is made on the IO scheduler and the callbacks are delivered on the main
            // thread, so they can touch views and dialogs.
            request.observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : HttpObserver<SBBean>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: SBBean) {
                            // The share dialog opens only when success equals 1, and its link is
                            // the server-returned newdejian URL. Any other value ends the request
                            // silently.
                            if (model.success == 1) {
                                ShareDiaLog.createBuilder(this@LandscapePhotoViewActivity)
                                        .setUrl(model.NewData.newdejian)
                                        .setTitle("我的设计")
                                        .setContext("示例 - 家居场景化智能导购")
                                        .setImageUrl_2(boxPhoto.Image)
                                        .showAllowingStateLoss()
                            }
                        }
                    })
        }

        // This one-element id list is built once and serialized by both delete branches.
        val temp = arrayListOf(boxPhoto.Id)
        findViewById<RelativeLayout>(R.id.UI_Delete).setOnClickListener {
            // For any type other than 0 or 1 the delete tap does nothing and shows no progress.
            when (photoType) {
                0 -> {
                    showProgress()
                    RetrofitManager.getInstance().apiService()
                            .delRenderingImage(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                    Gson().toJson(temp)))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: ResponseBody) {
                                    // After a successful delete the viewer closes, because the
                                    // photo no longer exists.
                                    finish()
                                }
                            })
                }
                1 -> {
                    showProgress()
                    RetrofitManager.getInstance().apiService()
                            .delRenderingAlbumImgs(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
                                    Gson().toJson(temp)))
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: ResponseBody) {
                                    finish()
                                }
                            })
                }
            }
        }

        hideProgress()
    }

    private fun vrayPicListRquest() {

    }

    private fun vrayRenderingWaitCount2Rquest() {

    }

    /**
     * 保存效果图到系统相册
     */
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    fun saveImage(imageUrl: String) {
        // The progress indicator stays up until the save finishes or the image fails to load.
        showProgress()
        // 异步保存图片到系统相册
        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // Writing the bitmap to the gallery runs on a new background thread, so
                        // disk I/O stays off the main thread.
                        object : Thread() {
                            override fun run() {
                                // The file name takes 8 hex characters from a random UUID with its
                                // dashes stripped: 32 hex digits remain, and the first 8 are kept.
                                saveBmp2Gallery(this@LandscapePhotoViewActivity, resource, UUID.randomUUID().toString().replace("-", "").substring(0, 8)) {
                                    // The save callback runs on the worker thread, so the toast
                                    // and hideProgress are posted back to the UI thread.
                                    this@LandscapePhotoViewActivity.runOnUiThread {
                                        if (it)
                                            ToastUtils.showLong("保存成功")
                                        else
                                            ToastUtils.showLong("保存失败")
                                        hideProgress()
                                    }
                                }
                            }
                        }.start()
                    }

                    // If Glide cannot fetch the image, saving fails before any thread starts, and
                    // the same failure toast is shown.
                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        ToastUtils.showLong("保存失败")
                        hideProgress()
                    }
                })
    }

    private fun initView() {
        // This turns on the PhotoView's gesture handling so the user can zoom the image.
        findViewById<PhotoView>(R.id.UI_PhotoView).enable()
    }

    override fun onResume() {
        // MobclickAgent.onResume and onPause are called in pairs, so each visit to this screen is
        // counted as a session.
        super.onResume()
        //友盟统计
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The dispatcher needs these results to run a save that was waiting on the permission
        // dialog.
        LandscapePhotoViewActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The share SDK gets activity results here so share flows started from ShareDiaLog can
        // complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
