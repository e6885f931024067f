/*
 * Collects an invitation to a designer for one house type and posts it to the server. Launch
 * extras give the house-type record and the designer id, and initView fills the header from the
 * record. It also wires a four-column image grid whose last cell, an entry with ID -1, acts as an
 * add button. Picked images enter avatarList through onActivityResult, and tapping an image
 * removes it. On submit the real images are base64-encoded, joined by commas and sent with the
 * phone and description; a success flag of 1 returns RESULT_OK.
 */
package com.pelbenor.imapic.ui.design

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.EditUserAvatarAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.DecorationHouseTypeDetailBean
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.network.ApiService
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.utils.imageToBase64ForDecoration
import com.pelbenor.imapic.view.CommonItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_decoration_invited.*
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import org.json.JSONObject

class DecorationInvitedActivity : BaseActivity() {


    /**
     * House-type record from the "bean" extra; its huxingId goes into the submitted body.
     */
    lateinit var bean: DecorationHouseTypeDetailBean.DataBean

    lateinit var editUserAvatarAdapter: EditUserAvatarAdapter

    private val avatarList = ArrayList<UserInfoBean.HeadimgsBean>()

    var DesingerId =""

    /**
     * Comma-joined base64 images. It is rebuilt from empty on each submit, so a retry does not
     * append to the last attempt's data.
     */
    var ImgUrls =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decoration_invited)

        initView()

    }

    private fun initView() {

        hideProgress()

        // Both the "bean" and "userId" extras are expected from the launching screen.
        bean = intent.getParcelableExtra("bean")

        DesingerId = intent.getStringExtra("userId")

        //返回按钮
        UI_BackBtn.setOnClickListener { finish() }

        UI_Submit.setOnClickListener {

            // Phone is checked before description, so with both empty only the phone prompt shows.
            // The image list is not checked and may be empty.
            if(UI_Phone.text.toString().isEmpty()) {

                ToastUtils.showShort("请填写联系方式")
                return@setOnClickListener
            }
            if(UI_Description.text.toString().isEmpty()) {

                ToastUtils.showShort("请填写详细的描述")
                return@setOnClickListener
            }


            submitInvitedRequest()
        }


        UI_Img.load(bean.imgUrl)
        UI_Name.text = bean.struct
        UI_SubLocation.text = bean.name
        UI_Location.text =  bean.district

        // Seeds the list with the ID -1 placeholder, which the click handler treats as the add
        // button.
        val headBean = UserInfoBean.HeadimgsBean(-1)
        avatarList.add(headBean)

        UI_RecyclerView.layoutManager = GridLayoutManager(this, 4)
        editUserAvatarAdapter = EditUserAvatarAdapter(avatarList, true)

        editUserAvatarAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.data[position] as UserInfoBean.HeadimgsBean

            // The request code 188 must match the check in onActivityResult.
            if (bean.ID == -1) {
                PictureSelector.create(this@DecorationInvitedActivity)
                        .openGallery(PictureMimeType.ofImage())// 全部.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .imageSpanCount(4)// 每行显示个数
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选
                        .previewImage(true)// 是否可预览图片
                        .previewVideo(false)// 是否可预览视频
                        .enablePreviewAudio(false) // 是否可播放音频
                        .isCamera(true)// 是否显示拍照按钮
                        .imageFormat(".png")// 拍照保存图片格式后缀
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                        .setOutputCameraPath("/imapic/CustomPath")// 自定义拍照保存路径
                        .enableCrop(true)// 是否裁剪
                        .compress(true)// 是否压缩
                        .glideOverride(200, 200)// glide 加载宽高
                        .withAspectRatio(1, 1)// 裁剪比例
                        .hideBottomControls(false)// 是否显示uCrop工具栏
                        .isGif(true)// 是否显示gif图片
                        .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(false)// 是否显示裁剪矩形边框
                        .showCropGrid(false)// 是否显示裁剪矩形网格
                        .openClickSound(false)// 是否开启点击声音
                        .previewEggs(true)
                        .cropCompressQuality(90)// 裁剪压缩质量
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .synOrAsy(true)//同步true或异步false 压缩
                        .rotateEnabled(false) // 裁剪是否可旋转图片
                        .scaleEnabled(false)// 裁剪是否可放大缩小图片
                        .videoQuality(0)// 视频录制质量 0 or 1
                        .videoMaxSecond(15)// 显示多少秒以内的视频
                        .videoMinSecond(10)// 显示多少秒以上的视频
                        .isDragFrame(false)// 是否可拖动裁剪框(固定)
                        .forResult(188)

            } else {

                avatarList.removeAt(position)

                val bean = avatarList.get(avatarList.size - 1)

                // If five images filled the list with no placeholder, the last entry is now an
                // image, so the add cell is put back. Example: [E,D,C,B,A] minus C gives
                // [E,D,B,A], then [E,D,B,A,P]. If a placeholder already ends the list, nothing is
                // added.
                if (bean.ID != -1) {

                    val headBean = UserInfoBean.HeadimgsBean(-1)
                    avatarList.add(headBean)
                }

                editUserAvatarAdapter.notifyDataSetChanged()
            }
        }


        // Spare width once four 80dp cells and 20dp of padding are taken out. For example, a
        // 1080px screen at density 3 gives 1080 - (960 + 60) = 60px, passed as both decoration
        // arguments.
        var marginLeft = ScreenUtils.getScreenWidth() - ((80.dp2px(this) * 4) + (10.dp2px(this) * 2))

        UI_RecyclerView.adapter = editUserAvatarAdapter
        UI_RecyclerView.addItemDecoration(CommonItemDecoration(marginLeft, marginLeft))
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && requestCode == 188) {

            val selectList = PictureSelector.obtainMultipleResult(data)

            // Selection mode is single, so only the first result is read.
            val localMedia = selectList[0]

            var url: String? = null

            /**
             * 如果图片压缩了取压缩后的路径
             * 如果图片裁剪了取裁剪后的路径
             * 否则取原图路径
             */

            url = if (localMedia.isCompressed) {
                localMedia.compressPath
            } else if (localMedia.isCut) {
                localMedia.cutPath
            } else {
                localMedia.path
            }

            LogUtils.i("url${url}")


            // Caps the grid at five entries. Four images plus the placeholder make size 5, so the
            // trailing placeholder is dropped before inserting. Example: [D,C,B,A,P] becomes
            // [E,D,C,B,A], with no add cell left.
            if (avatarList.size == 5) {
                avatarList.removeAt(avatarList.size - 1)
            }

            val bean = UserInfoBean.HeadimgsBean(0, 0, url)

            // New images go to the front so the placeholder stays last, which the removal branch
            // and the size check rely on.
            avatarList.add(0, bean)

            editUserAvatarAdapter.notifyDataSetChanged()


        }

    }


    private fun submitInvitedRequest(){

        showProgress()

        ImgUrls = ""

        //将头像列表转成base64传给服务端图片
        avatarList.forEachIndexed { index, headimgsBean ->

            if(headimgsBean.ID!=-1){

                val img = headimgsBean.FaceImage.imageToBase64ForDecoration()

                //逗号隔开
                if(ImgUrls.isNotEmpty()){

                    ImgUrls  = ImgUrls + ","
                }

                ImgUrls  = ImgUrls + img
            }
        }


        // ImgUrls is an empty string when no image was chosen.
        val jsonBody = JSONObject()

        jsonBody.put("DesingerId", DesingerId)

        jsonBody.put("HuXingId", bean.huxingId)

        jsonBody.put("ImgUrls",  ImgUrls )

        jsonBody.put("Request", UI_Description.text.toString())

        jsonBody.put("UserPhone", UI_Phone.text.toString())

        val requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonBody.toString())

        val apiService: ApiService = RetrofitManager.getInstance().apiService()

        // The request runs on the IO scheduler and results come back on the main thread, where
        // views and finish() are used.
        apiService.invitationDesign(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<ResponseBody>() {

                    override fun onCompleted() {

                        hideProgress()
                    }

                    override fun onSuccess(model: ResponseBody) {

                        // Reads the whole body as text; a body that is not a JSON object makes
                        // this constructor throw.
                        val result = JSONObject(model.string())

                        // optInt gives 0 when "success" is absent, so a missing flag counts as
                        // failure and the server's Message is shown.
                        if(result.optInt("success")==1){

                            setResult(Activity.RESULT_OK)
                            finish()

                        }else{

                            ToastUtils.showShort(result.optString("Message"))
                        }


                    }
                })



    }
}
