/*
 * Runs a screen for uploading a 2D design case. The user picks one image, enters a title and
 * description, picks a community through a search screen, and selects space, style and shape tags
 * from groups fetched when the screen opens. Results from the image picker and the community
 * search arrive through onActivityResult and are stored in the activity's fields. The upload
 * handler checks those fields and reads the chosen tag ids from the shared tag list. It then posts
 * a JSON body and, on success, publishes Add2dWorkEvent through RxBus and closes the screen.
 */
package com.pelbenor.imapic.ui.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.WorkCaseTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.Work2DCaseTagBean
import com.pelbenor.imapic.config.Add2dWorkEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.loadRound
import com.pelbenor.imapic.ui.design.DecorationHouseTypeSearchActivity
import com.pelbenor.imapic.utils.imageToBase64ForDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_add2d_work.*
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject
import java.util.ArrayList

class Add2DWorkActivity : BaseActivity() {

    /**
     * Assigned in initView. The tag request's success callback calls notifyDataSetChanged on it,
     * so initView must run before get2DCaseTagsRequest.
     */
    lateinit var workCaseTagAdapter: WorkCaseTagAdapter
    /**
     * Sent as the image size in the upload body. Starts at 80dp converted to pixels and is
     * replaced by the picked image's reported size only when that size is nonzero.
     */
    var img_width: Int = 0
    var img_height: Int = 0

    /**
     * The same list instance is handed to the adapter, so clearing and refilling it, then
     * notifying, updates the list on screen. The adapter is assumed to set IsSelect on the tags,
     * since the upload handler reads each group's Key and the IsSelect flags in its TagList.
     */
    private val dayList: ArrayList<Work2DCaseTagBean.DataBean> = arrayListOf()
    /**
     * An empty value means no image has been picked yet, and the upload handler refuses to send.
     * Otherwise it holds the local file path chosen in onActivityResult.
     */
    var imageUrl = ""
    /**
     * Filled from the community search result returned under request code 1000.
     */
    var xiaoquId = ""
    /**
     * These three ids are cleared and recomputed from the tag selections on every upload tap.
     */
    var shapeId = ""
    var styleId = ""
    var spaceId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add2d_work)

        initView()

        get2DCaseTagsRequest()
    }

    private fun initView() {
        img_width = 80.dp2px(this)
        img_height = 80.dp2px(this)

        //返回
        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_IvAddWork.setOnClickListener {
            // Opens single-image selection with a 1:1 crop and compression enabled. The pick comes
            // back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(this@Add2DWorkActivity)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .imageSpanCount(4)
                .selectionMode(PictureConfig.SINGLE)//多选.MULTIPLE or 单选.SINGLE
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(true)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/imapic/CustomPath")
                .enableCrop(true)
                .compress(true)
                .glideOverride(200, 200)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(true)
                .freeStyleCropEnabled(true)
                .circleDimmedLayer(false)
                .showCropFrame(false)
                .showCropGrid(false)
                .openClickSound(false)
                .previewEggs(true)
                .cropCompressQuality(90)
                .minimumCompressSize(100)
                .synOrAsy(true)
                .rotateEnabled(false) // 裁剪是否可旋转图片
                .scaleEnabled(false)// 裁剪是否可放大缩小图片
                .videoQuality(0)
                .videoMaxSecond(15)
                .videoMinSecond(10)
                .isDragFrame(false)
                .forResult(PictureConfig.CHOOSE_REQUEST)

        }

        workCaseTagAdapter = WorkCaseTagAdapter(this, dayList)
        workCaseTagAdapter.setOnItemClickListener { _, _, _ ->  }

        UI_RecyclerView.isNestedScrollingEnabled = false
        UI_RecyclerView.layoutManager = LinearLayoutManager(this)
        UI_RecyclerView.adapter = workCaseTagAdapter

        //关联小区
        UI_TvLocation.setOnClickListener {
            // Request code 1000 must match the 1000 branch in onActivityResult, which reads the
            // xiaoQuId and xiaoQuName extras from the returned intent.
            ActivityUtils.startActivityForResult(
                this@Add2DWorkActivity,
                Intent().apply {
                    setClass(this@Add2DWorkActivity, DecorationHouseTypeSearchActivity::class.java)
                    putExtra("userId", SPUtils.getInstance().getString("userId"))
                    putExtra("isInvited", true)
                    putExtra("from", "Add2DWorkActivity")
                },
                1000
            )
        }

        //添加作品
        UI_UploadWork.setOnClickListener {
            // The checks run in a fixed order: image, title, description, community, then the
            // three tags. The first missing value shows a toast and stops the upload.
            if (imageUrl.isEmpty()) {
                ToastUtils.showShort("请选择图片")
                return@setOnClickListener
            }
            val title = UI_EtTitle.text.toString()
            if (title.isEmpty()) {
                ToastUtils.showShort("请填写标题")
                return@setOnClickListener
            }
            val description = UI_EtDescription.text.toString()
            if (description.isEmpty()) {
                ToastUtils.showShort("请填写图片描述")
                return@setOnClickListener
            }
            if (xiaoquId.isEmpty()) {
                ToastUtils.showShort("请选择小区")
                return@setOnClickListener
            }

            // Resetting first keeps ids from an earlier tap from surviving after the user has
            // deselected a tag.
            spaceId = ""
            styleId = ""
            shapeId = ""
            // Groups whose Key matches none of the three names are skipped. Within a group, the
            // last selected tag wins. For example, if tags with Id 3 and Id 7 are both selected in
            // the spaceId group, spaceId becomes "7".
            dayList.forEach { item ->
                if (TextUtils.equals(item.Key, "spaceId")) {
                    item.TagList.forEach {
                        if (it.IsSelect) {
                            spaceId = it.Id.toString()
                        }
                    }
                } else if (TextUtils.equals(item.Key, "styleId")) {
                    item.TagList.forEach {
                        if (it.IsSelect) {
                            styleId = it.Id.toString()
                        }
                    }
                } else if (TextUtils.equals(item.Key, "shapeId")) {
                    item.TagList.forEach {
                        if (it.IsSelect) {
                            shapeId = it.Id.toString()
                        }
                    }
                }
            }
            if (spaceId.isEmpty()) {
                ToastUtils.showShort("请选择空间")
                return@setOnClickListener
            }
            if (styleId.isEmpty()) {
                ToastUtils.showShort("请选择风格")
                return@setOnClickListener
            }
            if (shapeId.isEmpty()) {
                ToastUtils.showShort("请选择户型")
                return@setOnClickListener
            }

            addDesigner2DCaseRequest()
        }
    }

    private fun get2DCaseTagsRequest() {
        // The progress indicator is hidden in onCompleted. On success, the list is refreshed only
        // when success equals 1; any other value leaves the current tags in place.
        showProgress()
        RetrofitManager.getInstance().apiService().get2DCaseTags()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Work2DCaseTagBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: Work2DCaseTagBean) {
                    if (model.success == 1) {
                        dayList.clear()
                        dayList.addAll(model.Data)
                        workCaseTagAdapter.notifyDataSetChanged()
                    }
                }
            })
    }

    //添加作品
    private fun addDesigner2DCaseRequest() {
        showProgress()
        val jsonObject = JSONObject()
        // The title and description are read from the fields again at send time, so they match
        // what passed validation on the same tap. The image is sent as the result of
        // imageToBase64ForDecoration on the stored path.
        jsonObject.put("imgUrl", imageToBase64ForDecoration(imageUrl))
        jsonObject.put("caseName", UI_EtTitle.text.toString())
        jsonObject.put("description", UI_EtDescription.text.toString())
        jsonObject.put("img_width", img_width)
        jsonObject.put("img_height", img_height)
        jsonObject.put("shapeId", shapeId)
        jsonObject.put("styleId", styleId)
        jsonObject.put("spaceId", spaceId)
        jsonObject.put("xiaoquId", xiaoquId)

        // The JSON object is serialized to a string and sent as an application/json body with
        // UTF-8 charset.
        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString())

        RetrofitManager.getInstance().apiService().addDesigner2DCase(requestBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    // The raw body is parsed as JSON. optInt returns 0 when success is missing, so
                    // a missing field counts as failure, and optString gives an empty toast when
                    // Message is absent.
                    val json = JSONObject(model.string())
                    if (json.optInt("success") == 1) {
                        // The event is posted before finish so that listeners learn a case was
                        // added.
                        RxBus.get().post(Add2dWorkEvent())
                        finish()
                    } else {
                        ToastUtils.showShort(json.optString("Message"))
                    }
                }
            })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The progress indicator is hidden for every returning result, including cancelled ones.
        hideProgress()
        // Cancelled or failed results are ignored, so the image, size and community from earlier
        // picks stay in place.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectType = PictureSelector.obtainMultipleResult(data)
                    selectType[0].apply {
                        // The compressed file is preferred, then the cropped file, then the
                        // original path. With compression enabled, a compressed pick normally uses
                        // compressPath.
                        val pictureUrl = when {
                            //压缩路径
                            this.isCompressed -> this.compressPath
                            //裁剪路径
                            this.isCut -> this.cutPath
                            // 原始路径
                            else -> this.path
                        }
                        imageUrl = pictureUrl
                        //更换图片后 宽高会变
                        if (selectType[0].width != 0) {
                            img_width = selectType[0].width
                        }
                        if (selectType[0].height != 0) {
                            img_height = selectType[0].height
                        }
                        loadRound(UI_IvAddWork, imageUrl, 2)
                        LogUtils.i("url$imageUrl")
                    }
                }
                // Stores the chosen community id for the upload check and shows the community name
                // in place of the location text.
                1000 -> {
                    data?.let {
                        xiaoquId = it.getStringExtra("xiaoQuId")
                        UI_TvLocation.text = it.getStringExtra("xiaoQuName")
                    }
                }
            }
        }
    }

}
