/*
 * Edits the current user's profile and header images. initData loads the profile and the city list
 * each time the screen starts, and setDataUI fills the form from the first profile that arrives;
 * submitInfo later sends the edited fields with updateUserInfo. Header images live in avatarList,
 * which the adapter shares, where ID -1 marks an add slot and ID -2 an entry built from the
 * profile FaceImage. An edit toggle switches between a mode where taps upload an image and long
 * presses delete one, and a mode where dragging reorders images and reports the order. The sex,
 * affective and city handlers and submitInfo write into or read myInfo.info, so each returns early
 * until a profile with info has loaded.
 */
package com.pelbenor.imapic.ui.my

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.widget.DatePicker

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.TimeUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.pelbenor.imapic.ImapicApplication
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.EditUserAvatarAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.CityBean
import com.pelbenor.imapic.bean.SimplyBean
import com.pelbenor.imapic.bean.UpAvatarBean
import com.pelbenor.imapic.bean.UserInfoBean
import com.pelbenor.imapic.config.UserInfoUpdateEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.utils.imageToBase64
import com.pelbenor.imapic.utils.PinyinComparator
import com.pelbenor.imapic.utils.PinyinUtils
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.zaaach.citypicker.adapter.OnPickListener
import com.zaaach.citypicker.model.City
import com.zaaach.citypicker.model.LocatedCity

import com.pelbenor.imapic.view.ImapicCityPicker

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.Calendar
import java.util.Collections

import kotlinx.android.synthetic.main.activity_my_info.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

class MyInfoActivity : BaseActivity() {
    /**
     * 0 is the normal mode, where avatars can be dragged to reorder them. 1 is edit mode, where a
     * tap replaces or adds an image and a long press deletes one. The add slot (ID -1) is present
     * only while this is 1.
     */
    var avatarEditState = 0
    /**
     * Raw city entries from getCityList; they are rebuilt on every load and mapped into
     * cityViewList.
     */
    var cityList = arrayListOf<CityBean.ResultBean>()
    /**
     * Picker form of cityList, with each city id as a string code, sorted by pinyin. Both the city
     * picker and the name matching read it.
     */
    var cityViewList = arrayListOf<City>()
    lateinit var editUserAvatarAdapter: EditUserAvatarAdapter
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged. The add slot (ID -1) is appended only while fewer than 5 entries are
     * present.
     */
    private val avatarList = arrayListOf<UserInfoBean.HeadimgsBean>()

    /**
     * Birthday parts with a 1-based month. 1900-1-1 is shown until the profile birthday or a date
     * pick replaces it, and these values also seed the date dialog.
     */
    var MyInfoYear = 1900
    var MyInfoMonth = 1
    var MyInfoDayOfMonth = 1
    /**
     * ID of the avatar last tapped in edit mode. onActivityResult reads it to decide between
     * rewriting that entry (any ID but -1) and appending a new image (-1, the add slot).
     */
    var photoId = -1
    /**
     * Set only by the first profile load that carries info; see infoLoaded before reading it.
     */
    lateinit var myInfo: UserInfoBean

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_info)
        // Listeners and the adapter are set up once here; loading data is left to onStart.
        initView()
    }

    override fun onStart() {
        super.onStart()
       // Runs on every return to the screen, so both requests are repeated each time.
       initData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 is the request code passed to forResult when an avatar is tapped; any other result
        // is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            showProgress()
            // The gallery is opened in single selection mode, so only the first entry is used.
            val selectList = PictureSelector.obtainMultipleResult(data)
            selectList[0].apply {
                // Prefers the compressed file, then the cropped one, then the original path.
                val url = when {
                    isCompressed -> compressPath
                    isCut -> cutPath
                    else -> path
                }
                LogUtils.i("url$url")
                // The image is sent as base64 inside a JSON body under the key baseimg.
                RetrofitManager.getInstance().apiService()
                        .addHeadImg(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(mapOf("baseimg" to imageToBase64(url)))))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<UpAvatarBean>() {
                            override fun onCompleted() {
                                hideProgress()
                            }

                            override fun onSuccess(model: UpAvatarBean) {

                                // The ID -1 entry is removed first, and so is the ID -2 entry
                                // unless it was tapped, in which case it is updated below. A newly
                                // uploaded image is then appended ahead of a re-added -1 entry,
                                // and the -2 entry, built from the profile FaceImage, goes away
                                // once a real uploaded image exists.
                                avatarList.find { it.ID == -1 }?.apply {
                                    avatarList.remove(this)
                                }
                                avatarList.find { it.ID == -2 && photoId != -2 }?.apply {
                                    avatarList.remove(this)
                                }
                                // Worked example in edit mode: the list is [7, -1] and the -1 slot
                                // is tapped, so photoId is -1. The slot is removed, upload id 12
                                // is appended and the slot is added back, giving [7, 12, -1].
                                // Tapping entry 7 instead rewrites that entry in place with the
                                // new id and image.
                                if (photoId != -1) {
                                    avatarList.find { it.ID == photoId }?.apply {
                                        if (model.Data != null) {
                                            this.ID = model.Data.id
                                            this.FaceImage = model.Data.bimg
                                        }
                                    }
                                } else {
                                    avatarList.add(UserInfoBean.HeadimgsBean(
                                            model.Data.id,
                                            0,
                                            model.Data.bimg
                                    ))
                                }
                                // The add slot is put back last so it ends the list, and only
                                // while the list is under the five-image cap.
                                if (avatarList.size < 5 && avatarEditState == 1) {
                                    avatarList.add(UserInfoBean.HeadimgsBean(-1))
                                }
                                editUserAvatarAdapter.notifyDataSetChanged()
                            }
                        })
            }

        }
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        UI_MyInfoSave.setOnClickListener {
            submitInfo()
        }
        // Avatars scroll in a single horizontal row.
        UI_UserAvatarRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        editUserAvatarAdapter = EditUserAvatarAdapter(avatarList)
        // Taps do nothing outside edit mode.
        editUserAvatarAdapter.setOnItemClickListener { _, _, position ->
            if (avatarEditState == 1) {
                // Kept for onActivityResult, because the picker result does not say which position
                // was tapped.
                photoId = avatarList[position].ID
                // Single-image gallery with a camera button, 1:1 crop and compression. The result
                // returns to onActivityResult under request code 188.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .imageSpanCount(4)// 每行显示个数 int
                        .selectionMode(PictureConfig.SINGLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                        .previewImage(true)// 是否可预览图片 true or false
                        .previewVideo(false)// 是否可预览视频 true or false
                        .enablePreviewAudio(false) // 是否可播放音频 true or false
                        .isCamera(true)// 是否显示拍照按钮 true or false
                        .imageFormat(PictureMimeType.PNG)// 拍照保存图片格式后缀
                        .isZoomAnim(true) // 图片列表点击 缩放效果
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
                        .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
                        .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false    true or false
                        .openClickSound(false)// 是否开启点击声音 true or false
                        .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)  true or false
                        .cropCompressQuality(90)// 裁剪压缩质量 int
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .synOrAsy(true)// 同步true或异步false 压缩
                        .rotateEnabled(false)// 裁剪是否可旋转图片 true or false
                        .scaleEnabled(false)// 裁剪是否可放大缩小图片 true or false
                        .videoQuality(0)// 视频录制质量 0 or 1 int
                        .videoMaxSecond(15)// 视频最长秒数 int
                        .videoMinSecond(10)// 视频最短秒数 int
                        .isDragFrame(false)// 是否可拖动裁剪框(固定)
                        .forResult(188)
            }
        }
        // In edit mode a long press deletes the pressed image on the server, then locally once the
        // call succeeds.
        editUserAvatarAdapter.setOnItemLongClickListener { _, _, position ->
            if (avatarEditState == 1) {
                val item = avatarList[position]
                RetrofitManager.getInstance().apiService()
                        .deleteHeadImg(item.ID)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                            }

                            override fun onSuccess(model: ResponseBody) {
                                // The entry captured when the long press began is removed by
                                // identity after the server call returns.
                                avatarList.remove(item)
                                // After a delete the list is below the cap again, so the add slot
                                // is restored; the none check keeps it from appearing twice.
                                if (avatarList.size < 5) {
                                    if (avatarList.none { it.ID == -1 }) {
                                        avatarList.add(UserInfoBean.HeadimgsBean(-1))
                                    }
                                }
                                editUserAvatarAdapter.notifyDataSetChanged()
                            }
                        })
            }
            // The long press is consumed in both modes.
            true
        }
        val itemDragAndSwipeCallback = ItemDragAndSwipeCallback(editUserAvatarAdapter)
        val itemTouchHelper = ItemTouchHelper(itemDragAndSwipeCallback)
        itemTouchHelper.attachToRecyclerView(UI_UserAvatarRecyclerView)
        // Dragging starts from the UI_DragTag view at first. Leaving edit mode later re-enables
        // dragging from the UI_UserAvatarImg view instead.
        editUserAvatarAdapter.enableDragItem(itemTouchHelper, R.id.UI_DragTag, true)
        UI_EditAvatar.setOnClickListener {
            if (avatarEditState == 0) {
                avatarEditState = 1
                // Dragging is switched off while in edit mode, and dragMode tells the adapter
                // which mode it is in.
                editUserAvatarAdapter.dragMode = 1
                editUserAvatarAdapter.disableDragItem()
                UI_EditAvatar.setImageResource(R.drawable.avatar_switch)
                if (avatarList.size < 5) {
                    avatarList.add(UserInfoBean.HeadimgsBean(-1))
                }
                editUserAvatarAdapter.notifyDataSetChanged()
            } else {
                avatarEditState = 0
                editUserAvatarAdapter.dragMode = 0
                editUserAvatarAdapter.enableDragItem(itemTouchHelper, R.id.UI_UserAvatarImg, true)
                UI_EditAvatar.setImageResource(R.drawable.address_edit_icon)
                // Leaving edit mode removes the add slot, so only uploaded and FaceImage entries
                // remain.
                avatarList.find { it.ID == -1 }?.apply {
                    avatarList.remove(this)
                }
                editUserAvatarAdapter.notifyDataSetChanged()
            }
        }
        editUserAvatarAdapter.setOnItemDragListener(object : OnItemDragListener {
            override fun onItemDragMoving(source: RecyclerView.ViewHolder?, from: Int, target: RecyclerView.ViewHolder?, to: Int) {
            }

            override fun onItemDragStart(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
            }

            // When a drag ends, the IDs in avatarList's current order go to DraftHeadImg; the
            // reply body is only logged.
            override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                RetrofitManager.getInstance().apiService().DraftHeadImg(ArrayList(avatarList.map { it.ID }))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : HttpObserver<ResponseBody>() {
                            override fun onCompleted() {
                            }

                            override fun onSuccess(model: ResponseBody) {
                                LogUtils.i(model.string())
                            }
                        })
            }
        })
        UI_UserAvatarRecyclerView.adapter = editUserAvatarAdapter
        UI_MyInfoMan.setOnClickListener { selectSex(1) }
        UI_MyInfoWoMan.setOnClickListener { selectSex(2) }
        UI_AffectiveStr1.setOnClickListener { selectAffective(1) }
        UI_AffectiveStr2.setOnClickListener { selectAffective(2) }
        UI_AffectiveStr3.setOnClickListener { selectAffective(3) }
        UI_AffectiveStr4.setOnClickListener { selectAffective(4) }
        UI_AffectiveStr5.setOnClickListener { selectAffective(5) }
        // DatePickerDialog uses 0-based months, hence +1 when storing and -1 when seeding the
        // dialog. Picking 5 March 2000 arrives as month 2, is stored as 3 and shown as 2000-3-5
        // with no zero padding. submitInfo sends this text as the birthday.
        UI_MyInfoBirthdayLayout.setOnClickListener {
            DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
                    MyInfoYear = year
                    MyInfoMonth = month + 1
                    MyInfoDayOfMonth = dayOfMonth
                    UI_MyInfoBirthday.text = "$MyInfoYear-$MyInfoMonth-$MyInfoDayOfMonth"
                }
            }, MyInfoYear, MyInfoMonth - 1, MyInfoDayOfMonth).show()
        }
        // This runs during onCreate, before initData has filled cityViewList, so on first creation
        // the loop finds no match and countryCode stays empty. Names match by containment in
        // either direction, and the last match wins.
        val locationCountry = (application as ImapicApplication).locationCity
        var countryCode = ""
        cityViewList.forEach {
            if (it.name.contains(locationCountry) || locationCountry.contains(it.name)) {
                countryCode = it.code
            }
        }
        UI_MyInfoCityLayout.setOnClickListener {
            // The picker waits for myInfo, because a pick writes CityId into it.
            if (!infoLoaded()) return@setOnClickListener
            ImapicCityPicker.getInstance()
                    .setFragmentManager(
                            supportFragmentManager
                    )
                    .setLocatedCity(
                            LocatedCity(
                                    locationCountry,
                                    locationCountry,
                                    countryCode
                            )
                    )  // 编码默认为空
                    .setAllCities(
                            cityViewList
                    )
                    .enableAnimation(true) // 设置弹出/隐藏动画
                    .setOnPickListener(object : OnPickListener {
                        override fun onPick(position: Int, data: City?) {
                            if (null != data) {
                                UI_MyInfoCityText.text = data.name
                                // A blank code comes from the located-city entry, whose code is
                                // countryCode and may be empty. The city is then found by name
                                // containment in cityViewList, and each match overwrites CityId,
                                // so the last one counts. With no match only the label changes and
                                // CityId keeps its old value.
                                if (StringUtils.isTrimEmpty(data.code)) {
                                    val tempName = data.name.replace("市", "")
                                    cityViewList.forEach {
                                        if (it.name.contains(data.name) || data.name.contains(it.name)) {
                                            countryCode = it.code
                                            myInfo.info.CityId = Integer.parseInt(countryCode)
                                        }
                                    }
                                } else {
                                    // Codes in cityViewList are city ids turned into strings, so
                                    // they parse back to the id.
                                    myInfo.info.CityId = Integer.parseInt(data.code)
                                }
                            }
                        }

                        override fun onLocate() {
                        }
                    })
                    .show()
        }
        UI_MyInfoTAG.setOnClickListener {
            // Coming back from the tag screen runs onStart, which refreshes the tag text.
            ActivityUtils.startActivity(UserTagActivity::class.java)
        }
    }

    private fun submitInfo() {
        // This check runs before infoLoaded, so the empty-name toast shows even while the profile
        // is still loading.
        if(UI_MyInfoNickName.text.isNullOrEmpty()){
            ToastUtils.showShort("姓名不能为空")
            return
        }
        if (!infoLoaded()) return
        showProgress()
        // The first avatar becomes the face image unless the list is empty or starts with the add
        // slot, in which case the profile FaceImage is reused. Sex, CityId and Affective come from
        // myInfo.info as the selectors left it, and the birthday is the displayed text.
        RetrofitManager.getInstance().apiService()
                .updateUserInfo(
                        if (avatarList.isNotEmpty() && avatarList[0].ID != -1) avatarList[0].FaceImage else myInfo.info.FaceImage,
                        UI_MyInfoNickName.text.toString(),
                        UI_MyInfoBirthday.text.toString(),
                        myInfo.info.Sex,
                        myInfo.info.CityId,
                        UI_MyInfoOccupation.text.toString(),
                        myInfo.info.Affective,
                        UI_MyInfoHobby.text.toString(),
                        UI_MyInfoDescription.text.toString()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<SimplyBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: SimplyBean) {
                        // Success posts UserInfoUpdateEvent on RxBus and closes the screen; a
                        // false flag keeps the form open so it can be saved again.
                        if (model.success) {
                            ToastUtils.showShort("保存成功")
                            RxBus.get().post(UserInfoUpdateEvent())
                            finish()
                        } else {
                            ToastUtils.showShort("保存失败")
                        }
                    }
                })
    }

    /**
     * This runs from onStart, so the city list and the tags are reloaded whenever the screen
     * comes back into view, for example after returning from UserTagActivity.
     */
    private fun initData(){
            showProgress()
            // mergeDelayError delivers both responses in either order and holds back an error
            // until both streams end, so one failing request does not drop the other's result. The
            // userId is stored as a string and toInt throws if it is not a number.
            Observable.mergeDelayError(
                    RetrofitManager.getInstance().apiService().getUserInfoV2(SPUtils.getInstance().getString("userId").toInt()),
                    RetrofitManager.getInstance().apiService().getCityList()
            )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: Any) {
                            // Both calls share this observer, and their results are told apart by
                            // type.
                            when (model) {
                                is UserInfoBean -> {
                                    // Once a profile is shown, later loads refresh only the tags
                                    // and the token, so edits on screen stay.
                                    if (infoLoaded()) {
                                        UI_MyInfoTagText.text = model.tags ?: ""
                                        model.info?.let { SPUtils.getInstance().put("token", it.Token) }
                                        return
                                    }
                                    myInfo = model
                                    if (myInfo.info!=null) {
                                        SPUtils.getInstance().put("token",myInfo.info.Token)
                                        setDataUI()
                                    }
                                }
                                is CityBean -> {
                                    // Clearing first keeps repeated onStart loads from duplicating
                                    // cities.
                                    cityList.clear()
                                    cityViewList.clear()
                                    cityList.addAll(model.result)
                                    // Each city's id becomes its code as a string, along with the
                                    // pinyin first letter of its name.
                                    cityList.forEach {s->
                                        cityViewList.add(City(s.cityName,s.cityName,PinyinUtils.getPinyinFirstLetter(s.cityName),s.id.toString()))
                                    }
                                    // Sorted with PinyinComparator before the picker reads the
                                    // list.
                                    Collections.sort(cityViewList, PinyinComparator())
                                }
                            }
                        }
                    })
    }

    private fun setDataUI() {
         // Rebuilt from scratch from the profile's header images.
         avatarList.clear()
         myInfo.headimgs?.let { avatarList.addAll(it) }
        // Without header images, the profile FaceImage is shown as an entry with ID -2.
        if(avatarList.isEmpty()){
            avatarList.add(UserInfoBean.HeadimgsBean(-2,-2,myInfo.info.FaceImage))
        }
         // The add slot is present only when this runs in edit mode.
         if (avatarList.size < 5 && avatarEditState == 1) {
             avatarList.add(UserInfoBean.HeadimgsBean(-1))
         }
         editUserAvatarAdapter.notifyDataSetChanged()
        UI_MyInfoNickName.setText(myInfo.info.NickName)
        UI_MyInfoOccupation.setText(myInfo.info.Occupation)
        UI_MyInfoHobby.setText(myInfo.info.Hobby)
        // selectAffective and selectSex store the value back into myInfo.info as well as marking
        // the buttons.
        selectAffective(myInfo.info.Affective)
        UI_MyInfoDescription.setText(myInfo.info.Description)
        selectSex(myInfo.info.Sex)
        UI_MyInfoCityText.text= myInfo.info.CityName
        UI_MyInfoTagText.text= myInfo.tags?:""
        // A blank birthday keeps the current fields, 1900-1-1 on a first load. The T is replaced
        // by a space before TimeUtils.string2Date parses the value. For example,
        // 1995-06-02T00:00:00 gives Calendar month 5, which is stored as 6 and shown as 1995-6-2.
        if(!StringUtils.isTrimEmpty(myInfo.info.Birthday)){
            val date = TimeUtils.string2Date(myInfo.info.Birthday.replace("T", " "))
            val cal = Calendar.getInstance()
            cal.time = date
           MyInfoYear=cal.get(Calendar.YEAR)
           MyInfoMonth=cal.get(Calendar.MONTH)+1
           MyInfoDayOfMonth=cal.get(Calendar.DAY_OF_MONTH)
        }
        UI_MyInfoBirthday.text="$MyInfoYear-$MyInfoMonth-$MyInfoDayOfMonth"
    }


    /** True once initData has delivered a profile with info; edits, the city picker and submit wait for it. */
    private fun infoLoaded() = ::myInfo.isInitialized && myInfo.info != null

    /**
     * This writes into myInfo.info, so it does nothing until initData's profile has arrived. An
     * index other than 1 or 2 is stored but leaves both buttons unselected.
     */
    private fun selectSex(index: Int) {
        if (!infoLoaded()) return
        UI_MyInfoMan.isSelected = false
        UI_MyInfoWoMan.isSelected = false
        myInfo.info.Sex = index
        when (index) {
            1 -> {
                UI_MyInfoMan.isSelected = true
            }
            2 -> {
                UI_MyInfoWoMan.isSelected = true
            }
        }
    }

    /**
     * Follows the same steps as selectSex for the five affective buttons. The index is stored even
     * when it falls outside 1 to 5, and then no button is selected; a profile value of 0, for
     * example, leaves all five cleared.
     */
    private fun selectAffective(index: Int) {
        if (!infoLoaded()) return
        UI_AffectiveStr1.isSelected = false
        UI_AffectiveStr2.isSelected = false
        UI_AffectiveStr3.isSelected = false
        UI_AffectiveStr4.isSelected = false
        UI_AffectiveStr5.isSelected = false
        myInfo.info.Affective = index
        when (index) {
            1 -> UI_AffectiveStr1.isSelected = true
            2 -> UI_AffectiveStr2.isSelected = true
            3 -> UI_AffectiveStr3.isSelected = true
            4 -> UI_AffectiveStr4.isSelected = true
            5 -> UI_AffectiveStr5.isSelected = true
        }
    }
}
