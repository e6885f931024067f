/*
 * Lets the user edit an existing board's name, description, visibility, cover image and category,
 * and then save or delete it on the server. The board arrives as a parcelable extra and fills the
 * form. A category list is fetched in the background to build a bottom popup whose confirmed
 * choice updates categoryId. A newly picked cover is uploaded first, and its returned URL replaces
 * boardData.imageLocalUrl, so a later save sends the new cover. Successful saves and deletes post
 * an RxBus event and close the screen.
 */
package com.pelbenor.imapic.ui.board

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.blankj.utilcode.util.EncryptUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.BoardCategoryBean
import com.pelbenor.imapic.bean.BoardDetailsBean
import com.pelbenor.imapic.config.DeleteBoradEvent
import com.pelbenor.imapic.config.UpdateBoradEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.utils.AliOSSUtils
import com.pelbenor.imapic.view.CalendarView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_board_edit.*

import okhttp3.ResponseBody

class BoardEditActivity : BaseActivity() {

    /**
     * Set in initView from the "data" extra before any listener can run; save, delete and the
     * cover upload all read or write this one object.
     */
    lateinit var boardData: BoardDetailsBean.ResultBean

    /**
     * Cleared before each refill so that a repeated successful load replaces the categories
     * instead of adding them twice.
     */
    private val categoryList = ArrayList<BoardCategoryBean.ResultBean>()

    /**
     * Stays null until the category request succeeds, so tapping the category row before then does
     * nothing.
     */
    var categoryPopup: CategoryPopup? = null

    /**
     * This value is sent with every update. It is set to the board's current category once the
     * category list loads, and changes when a category is confirmed in the popup.
     */
    var categoryId: Int = 96


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_board_edit)
        initView()
        initData()
    }


    private fun initView() {
        // The cast fails if the starting Intent lacks a "data" extra of this type, because the
        // activity cannot work without the board being edited.
        boardData = intent.getParcelableExtra<Parcelable>("data") as BoardDetailsBean.ResultBean

        UI_BackBtn.setOnClickListener { finish() }
        UI_Post.setOnClickListener {
            showProgress()
            // Sends the current form state. A missing cover URL is sent as an empty string, and
            // categoryId is whatever the latest load or popup confirmation left it as.
            RetrofitManager.getInstance().apiService().updateBoard(
                    boardData.id.toString(),
                    UI_BoardName.text.toString(),
                    boardData.imageLocalUrl ?: "",
                    UI_BoardDesc.text.toString(),
                    UI_Switch.isChecked,
                    categoryId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableObserver<ResponseBody>() {
                        override fun onNext(boardBean: ResponseBody) {
                            // Hides progress before finish() so the dialog is not left attached to
                            // a closing activity; the event lets other screens refresh the board.
                            hideProgress()
                            RxBus.get().post(UpdateBoradEvent())
                            finish()
                        }

                        override fun onComplete() {

                        }

                        override fun onError(e: Throwable) {
                            ToastUtils.showLong("保存失败")
                            hideProgress()
                        }
                    })
        }

        // Runs once per creation of the screen. The popup is built only on a successful response,
        // and categoryId is set only if the board's category name matches an entry.
        RetrofitManager.getInstance().apiService().getCategoryList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<BoardCategoryBean>() {
                    override fun onSuccess(model: BoardCategoryBean) {
                        if (model.success) {
                            categoryList.clear()
                            categoryList.addAll(model.result)
                            categoryPopup = CategoryPopup(this@BoardEditActivity, categoryList, boardData.categoryName)
                            // The popup's bean is non-null only when a name matched during its
                            // construction. Otherwise categoryId keeps its previous value.
                            categoryPopup?.bean?.let { categoryId = it.id }
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })

        //封面
        UI_BoardImg.setOnClickListener {
            // Allows one image only, with a square 1:1 crop and compression. The result returns to
            // onActivityResult under PictureConfig.CHOOSE_REQUEST.
            PictureSelector.create(this@BoardEditActivity)
                    .openGallery(PictureMimeType.ofImage())
                    .imageSpanCount(4)
                    .selectionMode(PictureConfig.SINGLE)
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
                    .rotateEnabled(false)
                    .scaleEnabled(false)
                    .videoQuality(0)
                    .videoMaxSecond(15)
                    .videoMinSecond(10)
                    .isDragFrame(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
        }

        UI_Delete.setOnClickListener {
            showProgress()
            RetrofitManager.getInstance().apiService().deleteBoard(boardData.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : DisposableObserver<ResponseBody>() {
                        override fun onNext(boardBean: ResponseBody) {
                            hideProgress()
                            // Unlike the update path, this posts a delete event, so listeners can
                            // drop the board rather than reload it.
                            RxBus.get().post(DeleteBoradEvent())
                            finish()
                        }

                        override fun onComplete() {

                        }

                        override fun onError(e: Throwable) {
                            ToastUtils.showLong("删除失败")
                            hideProgress()
                        }
                    })
        }

        UI_AddClassify.setOnClickListener {
            categoryPopup?.let {
                // Dims the activity to 70% alpha while the popup is open. The dismiss listener
                // restores full opacity whether Cancel, Confirm or an outside dismissal closed it.
                it.showAtLocation(UI_RootView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
                val params = window.attributes
                params.alpha = 0.7f
                window.attributes = params
                it.setOnDismissListener {
                    val params = window.attributes
                    params.alpha = 1f
                    window.attributes = params
                }
            }
        }

    }

    /**
     * Its context must be a BoardEditActivity, because Confirm casts it to pass the choice back to
     * the outer activity.
     */
    class CategoryPopup(var context: Context, var data: List<BoardCategoryBean.ResultBean>,
                        categoryName: String?) : PopupWindow() {
        /**
         * Holds the preselected or most recently tapped category. It is only sent to the activity
         * when Confirm is pressed.
         */
        var bean: BoardCategoryBean.ResultBean? = null

        init {
            val rootView = LayoutInflater.from(context).inflate(R.layout.pop_board_edit_categray, null)
            val UI_CalendarView = rootView.findViewById<CalendarView>(R.id.UI_CalendarView)
            UI_CalendarView.setData(data)
            // Preselect the board's current category, stopping at the first match
            run outside@{
                data.forEachIndexed { index, resultBean ->
                    if (TextUtils.equals(categoryName, resultBean.categoryName)) {
                        UI_CalendarView.setSelected(index)
                        bean = data[index]
                        // Returning to the outside label leaves the whole run block, so a later
                        // duplicate name cannot override the first match.
                        return@outside
                    }
                }
            }
            UI_CalendarView.setOnSelectListener { bean = it }
            rootView.findViewById<TextView>(R.id.UI_Cancel)
                    .setOnClickListener {
                        dismiss()
                    }
            rootView.findViewById<TextView>(R.id.UI_Confirm)
                    .setOnClickListener {
                        if (bean == null) {
                            // Reached when nothing matched the board's category and the user
                            // tapped nothing. It takes whatever index the view reports as
                            // selected.
                            bean = data[UI_CalendarView.getmCurrentSelected()]
                        }
                        (context as BoardEditActivity).updateSelectGategroy(bean)
                        dismiss()
                    }
            contentView = rootView
            height = SizeUtils.dp2px(220F)
            width = LinearLayout.LayoutParams.MATCH_PARENT
            // Being focusable lets the popup receive key events such as back while it is shown.
            isFocusable = true
            val dw = ColorDrawable(-0x50000000)
            setBackgroundDrawable(dw)
            animationStyle = R.style.take_photo_anim
        }
    }


    private fun initData() {
        // The boards_add drawable serves as both placeholder and error image, so a board without a
        // cover shows the add icon.
        load(UI_BoardImg, boardData.imageLocalUrl, R.drawable.boards_add, R.drawable.boards_add)
        UI_BoardName.setText(boardData.boardName)
        UI_BoardDesc.setText(boardData.description)
        UI_Switch.isChecked = boardData.isOpened
        UI_AddClassify.text = boardData.categoryName
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            showProgress()
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Single selection mode means only the first entry matters.
            val file = selectList[0] as LocalMedia
            // The compressed file wins over the cropped one. For example, an image that was both
            // cropped and compressed uploads compressPath, and cutPath is used only when no
            // compression happened.
            val path = if (file.isCompressed) file.compressPath else if (file.isCut)
                file.cutPath
            else
                file.path
            LogUtils.i("url$path")
            val ossUtils = AliOSSUtils()
            // The callback may also fire for progress updates, which carry isComplete false and
            // are ignored. Only the final call touches the UI, and it does so on the main thread.
            ossUtils.setmUpLoadCallBack { isComplete, isSuccess, currentSize, totalSize, imageUrl ->
                if (isComplete) {
                    runOnUiThread {
                        if (isSuccess) {
                            // Changes only the in-memory board; the server sees this URL only when
                            // Post is pressed.
                            boardData.imageLocalUrl = imageUrl
                            load(UI_BoardImg, boardData.imageLocalUrl,
                                    R.drawable.boards_add, R.drawable.boards_add)
                        } else {
                            ToastUtils.showShort("封面上传失败,请重新上传")
                        }
                        hideProgress()
                    }
                }
            }

            // The object name is the MD5 hex of the file's contents plus ".jpg", so uploading
            // identical image bytes twice produces the same name.
            ossUtils.upLoad(this, EncryptUtils.encryptMD5File2String(path) + ".jpg", path)
        }
    }

    private fun updateSelectGategroy(bean: BoardCategoryBean.ResultBean?) {
        // A null bean leaves both the label and categoryId unchanged.
        bean?.run {
            UI_AddClassify.text = bean.categoryName
            categoryId = bean.id
        }
    }


}
