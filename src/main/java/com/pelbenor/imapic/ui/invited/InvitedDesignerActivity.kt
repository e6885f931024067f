/*
 * A form for inviting a designer to a floor plan: it shows the plan passed in the intent, collects
 * a phone number, a description, up to five photos and a set of chosen products, then posts them
 * as one JSON request. initView binds the views and starts two child screens, the picture selector
 * (request 188) and CollectionProductActivity (request 102). onActivityResult fills avatarList and
 * selectProduct from their results. The submit button checks both text fields before calling
 * submitInvitedRequest, which reads both lists and the intent values. On a success flag the screen
 * posts an RxBus event, returns RESULT_OK and closes.
 */
package com.pelbenor.imapic.ui.invited

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CollectProductAdapter
import com.pelbenor.imapic.adapter.EditUserAvatarAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CollectBean
import com.pelbenor.imapic.bean.DecorationHouseTypeDetailBean
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.config.InvitedDesignerEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.imageToBase64ForDecoration
import com.pelbenor.imapic.view.CommonItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class InvitedDesignerActivity : BaseActivity() {

    /**
     * Floor plan read from the intent's "bean" extra; supplies the header texts and image, and
     * huxingId for the request.
     */
    lateinit var bean: DecorationHouseTypeDetailBean.DataBean
    /**
     * Photo grid items, newest first; an item with ID -1 is the add-photo placeholder and is kept
     * last while there is room.
     */
    private val avatarList = ArrayList<UserInfoBean.HeadimgsBean>()
    lateinit var editUserAvatarAdapter: EditUserAvatarAdapter
    lateinit var collectAdapter: CollectProductAdapter
    /**
     * Products chosen in CollectionProductActivity; the same list instance backs collectAdapter,
     * so notifying the adapter shows changes.
     */
    val selectProduct = ArrayList<CollectBean.ResultBean>()
    /**
     * Taken from the "userId" extra and sent as DesingerId.
     */
    var desingerId = ""
    /**
     * Rebuilt on every submit from the non-placeholder photos, as comma-joined Base64 strings.
     */
    var imgUrls = ""
    /**
     * initView must run after setContentView, since every findViewById lookup it makes needs the
     * inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invited_designer)

        initView()
    }

    private fun initView() {
        hideProgress()
        bean = intent.getParcelableExtra("bean") as DecorationHouseTypeDetailBean.DataBean
        // The key here is "userId", but the value is used as the designer id.
        desingerId = intent.getStringExtra("userId")

        findViewById<ImageView>(R.id.UI_BackBtn).setOnClickListener {
            finish()
        }

        // Both fields only need to be non-empty, so whitespace alone passes; the first empty one
        // shows its toast and stops the submit.
        findViewById<Button>(R.id.UI_Submit).setOnClickListener {
            val phnoeNumber = findViewById<EditText>(R.id.UI_Phone).text.toString()
            if (phnoeNumber.isEmpty()) {
                ToastUtils.showShort("请填写联系方式")
                return@setOnClickListener
            }

            val description = findViewById<EditText>(R.id.UI_Description).text.toString()
            if (description.isEmpty()) {
                ToastUtils.showShort("请填写详细的描述")
                return@setOnClickListener
            }

            submitInvitedRequest()
        }

        // Fills the header from the passed plan: image, struct, name and district.
        findViewById<ImageView>(R.id.UI_Img).load(bean.imgUrl)
        findViewById<TextView>(R.id.UI_Name).text = bean.struct
        findViewById<TextView>(R.id.UI_SubLocation).text = bean.name
        findViewById<TextView>(R.id.UI_Location).text = bean.district

        // The chosen products come back through onActivityResult under request code 102.
        findViewById<TextView>(R.id.UI_InterestProduct).setOnClickListener {
            ActivityUtils.startActivityForResult(
                this@InvitedDesignerActivity,
                Intent().apply {
                    setClass(this@InvitedDesignerActivity, CollectionProductActivity::class.java)
                }, 102
            )
        }
        // 预设图片
        var headimgsBean = UserInfoBean.HeadimgsBean(-1)
        // The grid starts with only the placeholder, so the first tap opens the picker.
        avatarList.add(headimgsBean)
        editUserAvatarAdapter = EditUserAvatarAdapter(avatarList, true)
        // A tap on the placeholder opens the picker; a tap on a real photo deletes it.
        editUserAvatarAdapter.setOnItemClickListener { adapter, view, position ->
            val dataBean = adapter.data[position] as UserInfoBean.HeadimgsBean
            if (dataBean.ID == -1) {
                // Single-select, square crop and compression; the result returns to
                // onActivityResult under code 188.
                PictureSelector.create(this@InvitedDesignerActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.SINGLE)// PictureConfig.MULTIPLE : PictureConfig.SINGLE
                    .previewImage(true)// 是否可预览图片 true or false
                    .previewVideo(false)// 是否可预览视频 true or false
                    .enablePreviewAudio(false) // 是否可播放音频 true or false
                    .isCamera(true)// 是否显示拍照按钮 true or false
                    .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间 如设置 .glideOverride()无效
                    .setOutputCameraPath("/imapic/CustomPath")// 自定义拍照保存路径
                    .enableCrop(true)// 是否裁剪 true or false
                    .compress(true)// 是否压缩 true or false
                    .glideOverride(200, 200)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏 true or false
                    .isGif(true)// 是否显示gif图片 true or false
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false)// 是否开启点击声音 true or false
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(90)// 裁剪压缩质量
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .rotateEnabled(false) // 裁剪是否可旋转图片 true or false
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片 true or false
                    .videoQuality(0)// 视频录制质量 0 or 1
                    .videoMaxSecond(15)// 显示多少秒以内的视频 int
                    .videoMinSecond(10)// 显示多少秒以上的视频 int
                    .isDragFrame(false)// 是否可拖动裁剪框(固定)
                    .forResult(188)//结果回调 onActivityResult code
            } else {
                // Only real photos reach here, so at least one item always remains after the
                // removal.
                avatarList.removeAt(position)

                val lastBean = avatarList[avatarList.size - 1]
                // If the list was full without a placeholder, such as five photos, deleting one
                // makes room, so the placeholder is appended again.
                if (lastBean.ID != -1) {
                    var e = UserInfoBean.HeadimgsBean(-1)
                    avatarList.add(e)

                }
                editUserAvatarAdapter.notifyDataSetChanged()
            }
        }
        findViewById<RecyclerView>(R.id.UI_RecyclerView).apply {
            // The decoration spacing is what is left of the screen width after four 80dp cells and
            // 10dp padding on each side. For example, on a 1080px screen where dp2px gives 240 for
            // 80 and 30 for 10, that is 1080 - 960 - 60 = 60.
            val padding = dp2px(10, this@InvitedDesignerActivity)
            val margin =
                ScreenUtils.getScreenWidth() - dp2px(80, this@InvitedDesignerActivity) * 4 - padding * 2
            adapter = editUserAvatarAdapter
            addItemDecoration(
                CommonItemDecoration(
                    margin,
                    margin
                )
            )
            // Four columns match the four 80dp cells used in the spacing sum above.
            layoutManager = GridLayoutManager(this@InvitedDesignerActivity, 4)
            // With nested scrolling off, the grid does not pass its scroll on to a scrolling
            // parent.
            isNestedScrollingEnabled = false
        }


        /**
         * 意向产品
         */
        collectAdapter = CollectProductAdapter(this, selectProduct, false)
        // Two-column grid of chosen products with 1dp gaps; it stays hidden or shown according to
        // the result handling for code 102.
        findViewById<RecyclerView>(R.id.UI_InterestProductRecyclerView).apply {

            layoutManager = GridLayoutManager(this@InvitedDesignerActivity, 2)
            adapter = collectAdapter
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(1, this@InvitedDesignerActivity),
                    dp2px(1, this@InvitedDesignerActivity)
                )
            )

            isNestedScrollingEnabled = false
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled child screen leaves both lists unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                102 -> {
                    // Clearing first makes each new choice replace the previous one rather than
                    // add to it.
                    selectProduct.clear()
                    if (data != null) {
                        selectProduct.addAll(data.getParcelableArrayListExtra<CollectBean.ResultBean>("selectProduct"))
                        collectAdapter.notifyDataSetChanged()
                    }
                    // The product grid is shown only when at least one product was returned.
                    if (selectProduct.size > 0) {
                        findViewById<RecyclerView>(R.id.UI_InterestProductRecyclerView).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<RecyclerView>(R.id.UI_InterestProductRecyclerView).visibility =
                            View.GONE
                    }
                }
                // Single selection mode means only the first result is read.
                188 -> {
                    // 图片选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // 例如 LocalMedia 里面返回三种path
                    // 1.media.getPath(); 为原图path
                    // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
                    // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
                    // 如果裁剪并压缩了，已取压缩路径为准，因为是先裁剪后压缩的


                    val localMedia = selectList[0]
                    val url: String
                    if (localMedia.isCompressed) {
                        url = localMedia.compressPath
                    } else {
                        if (localMedia.isCut) {
                            url = localMedia.cutPath
                        } else {
                            url = localMedia.path
                        }
                    }

                    LogUtils.i("url" + url)

                    // Five items means four photos plus the placeholder. Dropping the last item,
                    // the placeholder, lets a fifth photo in and leaves no add button, so there
                    // are at most five photos.
                    if (avatarList.size == 5)
                        avatarList.removeAt(avatarList.size - 1)

                    val bean = UserInfoBean.HeadimgsBean(0, 0, url)
                    // Inserting at index 0 keeps the placeholder, when present, at the end.
                    avatarList.add(0, bean)
                    editUserAvatarAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    private fun submitInvitedRequest() {
        showProgress()
        if (avatarList.size >= 1) {
            imgUrls = ""
            // The placeholder is skipped, and each photo file is converted to Base64 in list
            // order. Two photos A and B give "A64,B64".
            avatarList.forEach { headimgsBean ->
                if (headimgsBean.ID != -1) {
                    val base64 = imageToBase64ForDecoration(headimgsBean.FaceImage)
                    // 以逗号分隔各图片
                    imgUrls = if (imgUrls.isEmpty()) base64 else imgUrls + "," + base64
                }
            }
        } else {
            imgUrls = ""
        }

        // These key names are the fields the request body carries, including the spellings
        // DesingerId and importCollProdcutIds.
        val json = JSONObject().apply {
            put("DesingerId", desingerId)
            put("HuXingId", bean.huxingId)
            put("ImgUrls", imgUrls)
            put("Request", findViewById<EditText>(R.id.UI_Description).text.toString())
            put("UserPhone", findViewById<EditText>(R.id.UI_Phone).text.toString())
            var productIds = ""
            if (selectProduct.size > 0) {
                // A comma goes after every id except the last, so ids 3 and 7 give "3,7", and no
                // products give an empty string.
                selectProduct.forEachIndexed { index, resultBean ->
                    productIds += if (index != selectProduct.size - 1) {
                        resultBean.id.toString() + ","
                    } else {
                        resultBean.id.toString()
                    }
                }
            }
            put("importCollProdcutIds", productIds)
        }
        // The JSON is sent as the raw request body with a UTF-8 JSON content type.
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString())

        val restService = RetrofitManager.getInstance().apiService()
        // The request runs on the IO scheduler, and its callbacks run on the main thread so they
        // can touch the views.
        restService.invitationDesign_New(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                // The progress indicator shown at the start of submit is hidden here.
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {
                    // The server's own JSON decides the outcome: success equal to 1 notifies RxBus
                    // subscribers, returns RESULT_OK and closes the screen; any other value shows
                    // the server's Message and keeps the form open for another try.
                    val data = JSONObject(model.string())
                    if (data.optInt("success") == 1) {
                        RxBus.get().post(InvitedDesignerEvent())
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        ToastUtils.showShort(data.optString("Message"))
                    }
                }
            })
    }
}
