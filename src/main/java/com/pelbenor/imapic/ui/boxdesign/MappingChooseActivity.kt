/*
 * Shows a full-screen menu of ways to start a floor plan, and uploads a picked image for
 * recognition. The menu offers back, a default option that is not yet open, a free-drawing web
 * page, and an AR scan that needs Android 7.0 or later. When a result comes back for request code
 * 188, the first selected image is checked against a 10 MB limit and sent as the multipart field
 * "img". On success, the server's Data value becomes the houseTypeId query parameter of the AI
 * page, which opens in LandscapeWebActivity. HTTP errors are logged and passed to onFail.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.CardView
import android.view.WindowManager
import android.widget.ImageView
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.config.HOUSE_AI_HTML
import com.pelbenor.imapic.config.HOUSE_FREE_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException

class MappingChooseActivity : BaseActivity() {




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_mapping_choose)
        // initView runs after setContentView because its findViewById lookups need the inflated
        // layout.
        initView()

    }

    /**
     * Only request code 188 with RESULT_OK is handled; other codes and cancelled results fall
     * through with no effect.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // picture selector request code
            188 -> if (resultCode == RESULT_OK) {
                // The progress indicator is shown before any checks, so every exit path below has
                // to hide it.
                showProgress()
                // 图片、视频选择结果回调
                val mPictureData = PictureSelector.obtainMultipleResult(data)
                // Only the first item of the selection is used, even when several images were
                // chosen.
                val media: LocalMedia = mPictureData[0]
                // The path is chosen by priority: compressed, then cropped, then original. An
                // image that is both cropped and compressed uploads the compressed file.
                val imgPath: String = if (media.isCompressed()) {
                    media.getCompressPath()
                } else if (media.isCut()) {
                    media.getCutPath()
                } else {
                    media.getPath()
                }
                val file = FileUtils.getFileByPath(imgPath)
                if (file != null) {
                    LogUtils.i("文件:" + file.isFile)
                    // The limit is 10,485,760 bytes. A file of exactly that size is uploaded, and
                    // one byte more is rejected. A path that is not a regular file skips the size
                    // check and goes on to upload.
                    if (file.isFile && file.length() > 1024 * 1024 * 10) {
                        ToastUtils.showLong("请上传小于10MB的图片")
                        hideProgress()
                    } else {
                        // The part is always labelled image/jpeg. Its filename is the current
                        // millisecond count followed by "House.jpg".
                        val requestFile = RequestBody.create(MediaType.parse("image/jpeg"), file)
                        val pic = MultipartBody.Part.createFormData(
                            "img",
                            "${System.currentTimeMillis()}House.jpg",
                            requestFile
                        )

                        val apiService = RetrofitManager.getInstance().apiService()

                        // subscribeOn moves the request to the IO scheduler. observeOn delivers
                        // callbacks on the main thread so they can hide progress and start
                        // activities.
                        apiService.uploadHousePic(pic)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<SBBean>() {
                                override fun onCompleted() {
                                    hideProgress()
                                }

                                override fun onSuccess(model: SBBean) {
                                    val intent = intent
                                    intent.setClass(
                                        this@MappingChooseActivity,
                                        LandscapeWebActivity::class.java
                                    )
                                    intent.putExtra(
                                        "url",
                                        HOUSE_AI_HTML + "?houseTypeId=" + model.Data
                                    )
                                    // The new Intent carries url HOUSE_AI_HTML + "?houseTypeId=" +
                                    // Data. For example, a Data of 42 produces a URL ending in
                                    // "?houseTypeId=42".
                                    ActivityUtils.startActivity(
                                        Intent().apply {
                                            setClass(
                                                this@MappingChooseActivity,
                                                LandscapeWebActivity::class.java
                                            )
                                            putExtra(
                                                "url",
                                                HOUSE_AI_HTML + "?houseTypeId=" + model.Data
                                            )
                                        }

                                    )
                                }

                                // HTTP errors are handled here. Any other throwable goes to
                                // HttpObserver's own onError.
                                override fun onError(throwable: Throwable) {

                                    when (throwable) {
                                        is HttpException -> {

                                            LogUtils.e(
                                                throwable.code().toString() + "   " + throwable.message()
                                            )
                                            // onFail is called only when both the response and its
                                            // error body exist. A 401 additionally shows a toast
                                            // saying the image could not be recognised as a floor
                                            // plan.
                                            if (throwable.response() != null && throwable.response().errorBody() != null) {
                                                if (throwable.code() == 401) {
                                                    ToastUtils.showLong("图片无法识别，请上传正确的户型图！")
                                                }
                                                onFail(
                                                    throwable.code(),
                                                    throwable.response().errorBody()?.string()
                                                )

                                            }

                                        }

                                        else -> super.onError(throwable)
                                    }

                                }
                            })


                    }
                }
            }

        }
    }

    /**
     * Attaches click handlers to the four controls of activity_mapping_choose.
     */
    private fun initView() {
        findViewById<ImageView>(R.id.UI_Back).setOnClickListener{ finish() }
        findViewById<CardView>(R.id.UI_Default).setOnClickListener{
            ToastUtils.showLong("暂未开放")
        }
        // The free-drawing page is opened with HOUSE_FREE_HTML as its url and no query parameters.
        findViewById<CardView>(R.id.UI_Draw).setOnClickListener {
            ActivityUtils.startActivity(Intent().apply {
                setClass(this@MappingChooseActivity , LandscapeWebActivity::class.java)
                putExtra("url",HOUSE_FREE_HTML)
            })


        }
        // ARScanHouseActivity starts only on API 24 (Android N) or higher. Older devices get a
        // toast instead.
        findViewById<CardView>(R.id.UI_ArScan).setOnClickListener { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            ActivityUtils.startActivity(ARScanHouseActivity::class.java)
        }else{
            ToastUtils.showLong("AR功能需要使用Android 7.0(Android N 24) 以上设备")
        }}
        // Hides the progress indicator once the handlers are attached.
        hideProgress()

    }
}
