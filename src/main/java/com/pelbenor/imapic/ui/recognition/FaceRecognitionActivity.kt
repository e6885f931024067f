/*
 * Lets the user choose a face photo, previews it as a circle, then uploads it base64-encoded
 * through faceRegister and opens RecognitionStyleActivity when the reply reports code 200. Tapping
 * the face image builds an action sheet whose camera and gallery options both start
 * PictureSelector with request code 188. onActivityResult then stores the chosen file path in
 * faceUrl, makes the OK button visible and loads the preview. The OK click reads faceUrl, so
 * faceUrl is the only state linking picking to uploading.
 */
package com.pelbenor.imapic.ui.recognition

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.loadCircleImg
import com.pelbenor.imapic.tools.sp2px
import com.pelbenor.imapic.utils.imageToBase64ForDecoration
import com.pelbenor.imapic.view.ActionSheet
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import org.json.JSONObject

class FaceRecognitionActivity : BaseActivity() {
    /**
     * Local path of the most recently picked image; it is written only in onActivityResult and
     * read only by the OK click handler.
     */
    var faceUrl:String=""

    /**
     * Assigned in showActionSheet before any sheet option can be tapped, so the dismiss calls
     * inside the option lambdas always see the built dialog.
     */
    private lateinit var actionSheet: ActionSheet
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_recognition)
        initView()
    }

    private fun initView() {
        // Clears any progress indicator when the screen first sets up its views.
        hideProgress()

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            this.finish()
        }

        findViewById<ImageView>(R.id.UI_FaceRecognite).setOnClickListener {
            //重新设置照片
            showActionSheet()
        }

        findViewById<Button>(R.id.UI_Ok).setOnClickListener {
            // If encoding returns null, the click does nothing: no progress is shown, no request
            // is sent and no message appears.
            val base64=imageToBase64ForDecoration(faceUrl)
            if (base64 != null) {
                showProgress()
                // The request runs on the IO scheduler and its results arrive on the main thread,
                // so the callbacks below can safely update views and start activities.
                RetrofitManager.getInstance().apiService().faceRegister(base64)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        // Progress shown before the request is hidden once the stream completes.
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            // The body is read fully as text and parsed as JSON; optInt yields 0
                            // when "code" is absent, so a reply without a code falls through to
                            // the message toast.
                            val json = JSONObject(model.string())
                            if (json.optInt("code") == 200) {
                                startActivity(
                                    Intent().apply {
                                        setClass(
                                            this@FaceRecognitionActivity,
                                            RecognitionStyleActivity::class.java
                                        )
                                    }
                                )
                            } else {
                                // optString gives an empty string when the reply has no "message".
                                ToastUtils.showShort(json.optString("message"))
                            }
                        }
                    })
            }
        }

    }

    private fun showActionSheet() {
        // A new sheet is built on every tap. Both options use request code 188, so camera and
        // gallery results go through the same branch in onActivityResult.
        this.actionSheet = ActionSheet.DialogBuilder(this)
            .addSheet("拍照") {
                // Crop is forced to a 1:1 ratio and compression is on, so the result usually
                // carries a compressed or cropped path rather than only the raw one.
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .previewImage(true)
                    .imageFormat(".png")
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/imapic/CustomPath")
                    .enableCrop(true) // 是否裁剪
                    .compress(true) // 是否压缩
                    .glideOverride(200, 200)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false) // 是否显示uCrop工具栏
                    .isGif(true) // 是否显示gif图片
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false) // 是否开启点击声音
                    .previewEggs(true) //  预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(90) // 裁剪压缩质量
                    .minimumCompressSize(100) // 小于多少kb的图片不压缩
                    .synOrAsy(true) //同步true或异步false 压缩
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片

                    .videoQuality(0)// 视频录制质量 0 or 1
                    .videoMaxSecond(15)// 显示多少秒以内的视频
                    .videoMinSecond(10)
                    .isDragFrame(false)
                    .forResult(188)
                // The sheet is closed right after the camera picker is launched, so it is not
                // still showing when the picker returns.
                actionSheet.dismiss()
            }
            .addSheet("从相册中选择") {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .previewImage(true)
                    .previewVideo(false)
                    .enablePreviewAudio(false) // 是否播放音频
                    .isCamera(false)
                    .imageFormat(".png")
                    .isZoomAnim(true) // 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)
                    .setOutputCameraPath("/imapic/CustomPath")
                    .enableCrop(true) // 是否裁剪
                    .compress(true) // 是否压缩
                    .glideOverride(200, 200)
                    .withAspectRatio(1, 1)
                    .hideBottomControls(false) // 是否显示uCrop工具栏
                    .isGif(true) // 是否显示gif图片
                    .freeStyleCropEnabled(true)
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .showCropFrame(false) // 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false) // 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false) // 是否开启点击声音
                    .previewEggs(true) //  预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(90) // 裁剪压缩质量
                    .minimumCompressSize(100) // 小于多少kb的图片不压缩
                    .synOrAsy(true) //同步true或异步false 压缩
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片

                    .videoQuality(0)// 视频录制质量 0 or 1
                    .videoMaxSecond(15)// 显示多少秒以内的视频
                    .videoMinSecond(10)
                    .isDragFrame(false)
                    .forResult(188)
                // Same dismissal as the camera option, after the gallery picker is launched.
                actionSheet.dismiss()
            }
            .addCancelListener {
                // Cancel only closes the sheet; faceUrl and the preview stay as they were.
                actionSheet.dismiss()
            }
            .setSheetTextColor(
                resources.getColor(
                    R.color.colorPrimary
                )
            )
            .setTitleTextSize(sp2px(12, this))
            .setCancelTextColor(resources.getColor(R.color.color_FF6E63))
            .create()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Progress is hidden on every result, including cancelled or unrelated ones.
        hideProgress()
        if (resultCode == RESULT_OK) {
            if (resultCode == -1) {
                when (requestCode) {
                    188 -> {

                        // Only the first item of the selection list is used, even when the picker
                        // returns several.
                        val selectList = PictureSelector.obtainMultipleResult(data)[0] as LocalMedia
                        //图片选择结果回调
                        selectList.let {
                            // The path is chosen by priority: compressed, then cropped, then
                            // original. For example, an image that was both cropped and compressed
                            // yields compressPath, and one only cropped yields cutPath.
                            faceUrl = if (it.isCompressed) {
                                it.compressPath
                            } else if (it.isCut) {
                                it.cutPath
                            } else {
                                it.path
                            }

                            // The OK button is made visible only after a picture has been chosen,
                            // which pairs the upload with a faceUrl set by this handler.
                            findViewById<Button>(R.id.UI_Ok).visibility=View.VISIBLE
                            LogUtils.i("url${faceUrl}")
                            // The preview replaces the face image view's content; tapping it again
                            // reopens the sheet to choose a different photo.
                            loadCircleImg(findViewById(R.id.UI_FaceRecognite), faceUrl)

                        }



                    }
                    else -> {
                    }
                }
            }
        }

    }
}
