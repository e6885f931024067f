/*
 * Lets the user pick a photo style from a server-supplied gallery and returns the choice to the
 * calling activity with setResult(200) and a "StyleId" extra. onCreate builds the views and
 * listeners first, then initData loads the tag row and the first photo list. Tapping a tag toggles
 * tagId, and refreshPhotoData reloads the grid filtered by it. Two pages, the photo grid and a
 * selection layout, are switched by visibility, and pageIndex records which one shows so that back
 * returns to the grid first. Images picked from the gallery or camera come back under request code
 * 188, are uploaded through AliOSSUtils, and the returned URLs go to an image search request.
 */
package com.pelbenor.imapic.ui.boxdesign

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.blankj.utilcode.util.LogUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.PhotoLenovoAdapter
import com.pelbenor.imapic.adapter.PhotoTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.PhotoLenovoTagBean
import com.pelbenor.imapic.bean.PhotoLenvovBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.utils.AliOSSUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_photo_lenovo.*

import okhttp3.ResponseBody

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
class PhotoLenovoActivity : BaseActivity() {
    /**
     * Both adapters are assigned in initView, so initView must run before initData, whose
     * callbacks notify them, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var photoTagAdapter: PhotoTagAdapter
    private lateinit var photoLenovoAdapter: PhotoLenovoAdapter

    /**
     * The adapters hold these same list instances, so loads clear and refill them in place and
     * then notify, rather than replacing them.
     */
    private val photoTagDataList = arrayListOf<PhotoLenovoTagBean.ResultBean>()
    private val photoDataList = arrayListOf<PhotoLenvovBean.ResultBean.PhotosBean>()
    /**
     * -1 means no tag filter; refreshPhotoData sends it as an empty string.
     */
    var tagId = -1
    var pageIndex: Int = 0      //0相册界面 1选择相册界面

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_photo_lenovo)
        initView()
        initData()
    }

    private fun initView() {
        this@PhotoLenovoActivity.UI_PhotoTagRecyclerView.layoutManager = LinearLayoutManager(this@PhotoLenovoActivity, LinearLayoutManager.HORIZONTAL, false)
        this.photoTagAdapter = PhotoTagAdapter(this@PhotoLenovoActivity, photoTagDataList)
        // Tapping the selected tag clears the filter, and tapping any other tag selects it. For
        // example, with tagId -1, tapping id 3 sets tagId and selectId to 3, and tapping it again
        // resets both to -1.
        this.photoTagAdapter.setOnItemClickListener { _, _, position ->
            if (tagId == photoTagDataList[position].id) {
                this.tagId = -1
                this.photoTagAdapter.selectId = -1
            } else {
                this.tagId = photoTagDataList[position].id
                this.photoTagAdapter.selectId = photoTagDataList[position].id
            }
            // Reloads the grid for the new filter, then redraws the tag row so the highlight
            // follows selectId.
            this.refreshPhotoData()
            this.photoTagAdapter.notifyDataSetChanged()
        }
        this@PhotoLenovoActivity.UI_PhotoTagRecyclerView.adapter = photoTagAdapter

        this.photoLenovoAdapter = PhotoLenovoAdapter(this@PhotoLenovoActivity, photoDataList)
        // The empty layout is attached to the grid's parent and shows while photoDataList is
        // empty.
        this.photoLenovoAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerView.parent as ViewGroup)
        this.photoLenovoAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        // The chosen photo's id is returned to the caller; the skip button returns -1 and both
        // back paths return -2, all with result code 200.
        this.photoLenovoAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent()
            intent.putExtra("StyleId", photoDataList[position].id)
            setResult(200, intent)
            finish()
        }
        UI_PhotoRecyclerView.adapter = photoLenovoAdapter
        val layoutManager = GridLayoutManager(this@PhotoLenovoActivity, 2, GridLayoutManager.HORIZONTAL, false)
        // The grid scrolls horizontally with two spans per column. A photo with height at most 500
        // takes one span, so two of them, say heights 400 and 300, stack in one column, while a
        // photo of height 600 fills a whole column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With no photos the lookup never indexes the list, and any item it is asked about
                // gets both spans.
                if (photoDataList.size > 0) {
                    val dataBean = photoDataList[position]
                    if (dataBean.height <= 500) {
                        return 1
                    }
                }
                return 2
            }
        }
        UI_PhotoRecyclerView.layoutManager = layoutManager
        UI_SkipSelect.setOnClickListener {
            val intent = Intent()
            intent.putExtra("StyleId", -1)
            setResult(200, intent)
            finish()
        }
        // The button is hidden here, so its permission-checked switch to the selection page runs
        // only if the button is made visible.
        this.UI_SkipPhotoSelect.visibility = View.GONE
        this.UI_SelectAlbum.setOnClickListener {
            // Gallery and camera both use request code 188, which onActivityResult matches before
            // uploading the picked images.
            PictureSelector.create(this@PhotoLenovoActivity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(9)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .previewImage(true)
                .previewVideo(false)
                .enablePreviewAudio(false)
                .isCamera(false)
                .imageFormat(PictureMimeType.PNG)
                .isZoomAnim(true)
                .sizeMultiplier(0.5f)
                .setOutputCameraPath("/imapic/CustomPath")
                .enableCrop(false)
                .compress(true)
                .glideOverride(200, 200)
                .withAspectRatio(1, 1)
                .hideBottomControls(false)
                .isGif(false)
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
                .forResult(188)
        }

        this.UI_SelectCamera.setOnClickListener {
            PictureSelector.create(this@PhotoLenovoActivity)
                .openCamera(PictureMimeType.ofImage())
                .forResult(188)
        }
        // Returns from the selection page to the grid, the same state that onBackPressed restores.
        this.UI_SelectPhotoBack.setOnClickListener {
            UI_PhotoView.visibility = View.VISIBLE
            UI_SelectPhotoLayout.visibility = View.GONE
            pageIndex = 0
        }
        this.UI_PhotoBack.setOnClickListener {
            val intent = Intent()
            intent.putExtra("StyleId", -2)
            setResult(200, intent)
            finish()
        }
        this.UI_SkipPhotoSelect.setOnClickListener {
            // The generated wrapper requests the storage permissions if they are missing and calls
            // skipSelectPhoto only once they are granted.
            skipSelectPhotoWithPermissionCheck()
        }
        // The activity always opens on the grid page.
        UI_PhotoView.visibility = View.VISIBLE
        UI_SelectPhotoLayout.visibility = View.GONE
        pageIndex = 0
    }

    private fun refreshPhotoData() {
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .queryPhotosByConditionV2(if (tagId == -1) "" else tagId.toString())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<PhotoLenvovBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: PhotoLenvovBean) {
                    showProgress()
                    // The list is replaced in place so the adapter, which holds this list, sees
                    // the new photos.
                    photoDataList.clear()
                    photoDataList.addAll(model.result.photos)
                    photoLenovoAdapter.notifyDataSetChanged()
                }
            })
    }

    override fun onBackPressed() {
        // On the selection page, back returns to the grid instead of closing the activity.
        if (pageIndex != 0) {
            pageIndex = 0
            UI_PhotoView.visibility = View.VISIBLE
            UI_SelectPhotoLayout.visibility = View.GONE
        } else {
            val intent = Intent()
            intent.putExtra("StyleId", -2)
            setResult(200, intent)
            super.onBackPressed()
        }
    }

    private fun initData() {
        // The tag request runs alongside the refreshPhotoData call below. Both subscribe on the io
        // scheduler and deliver on the main thread, so their list updates never race.
        RetrofitManager.getInstance()
            .apiService()
            .getPhotoList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : HttpObserver<PhotoLenovoTagBean>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: PhotoLenovoTagBean) {
                    photoTagDataList.clear()
                    photoTagDataList.addAll(model.result)
                    photoTagAdapter.notifyDataSetChanged()
                }
            })
        refreshPhotoData()
    }

    /**
     * Reached only through skipSelectPhotoWithPermissionCheck, after both storage permissions are
     * granted.
     */
    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    fun skipSelectPhoto() {
        UI_PhotoView.visibility = View.GONE
        UI_SelectPhotoLayout.visibility = View.VISIBLE
        pageIndex = 1
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks or other request codes do nothing here.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            showProgress()
            val selectList = PictureSelector.obtainMultipleResult(data)
            val pathList = arrayListOf<String>()
            for (media in selectList) {
                // Prefers the compressed file, then the cropped one, then the original path.
                val path = if (media.isCompressed) {
                    media.compressPath
                } else if (media.isCut) {
                    media.cutPath
                } else {
                    media.path
                }
                pathList.add(path)
            }
            // Uploads every selected path and reports the resulting URLs in one callback.
            val obj = AliOSSUtils()
            obj.setmMultiUpLoadCallBack(object : AliOSSUtils.MultiUpLoadCallBack {
                override fun onCallBack(urls: ArrayList<String>) {
                    LogUtils.i(urls.toString())
                    // runOnUiThread makes hideProgress and the search request start on the main
                    // thread, whichever thread delivers the upload callback.
                    runOnUiThread {
                        hideProgress()
                        searchPhotoByImageUrl(urls)
                    }
                }
            })
            obj.multiUpLoad(this, pathList)
        }
    }

    private fun searchPhotoByImageUrl(urls: ArrayList<String>) {
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .queryPhotosByPhoto(0, 20, urls)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onCompleted() {
                    hideProgress()
                }

                override fun onSuccess(model: ResponseBody) {

                }
            })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Passes the grant result to the generated helper, which calls skipSelectPhoto when the
        // storage permissions were granted.
        onRequestPermissionsResult(requestCode, grantResults)
    }
}
