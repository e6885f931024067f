/*
 * Lets the user pick or shoot images, uploads them through AliOSSUtils and shows the photos the
 * server finds for those uploads, with a row of tags to narrow the results. Picked images come
 * back to onActivityResult with request code 188 and go to uploadAndSearch. The uploaded urls then
 * feed searchPhotoByImageUrl, which fills the photo grid and the tag row. photoList, tagDataList,
 * tagId, pageIndex and searchUrls are shared by the search, recommended-feed, tag and load-more
 * requests, and each fresh load resets the paging state that load-more later reads. Tapping a
 * card's child view inserts related photos right after that card.
 */
package com.pelbenor.imapic.ui.inspiration

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.adapter.InspirationTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationFindPhotoBean
import com.pelbenor.imapic.bean.InspirationPhotoBean
import com.pelbenor.imapic.bean.InspirationPhotoBean2
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.AliOSSUtils
import com.pelbenor.imapic.utils.checkLogin
import com.pelbenor.imapic.view.CommonItemDecoration
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_inspiration_by_image.*

class InspirationByImageActivity : BaseActivity() {

    // Created in initView; every click and load callback goes through it, so it has to be set
    // before any view responds.
    lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter

    lateinit var inspirationTagAdapter: InspirationTagAdapter

    // Backs the photo grid. The adapter is built on this same list, so every loader changes it in
    // place and then notifies the adapter rather than handing over a new list.
    var photoList: ArrayList<InspirationDetailBean.ResultBean.BoardPhotosBean> = arrayListOf()
    // Backs the tag row the same way. It is filled from the first search result's tags or, on a
    // fresh tag query, from the first result's tags of tagType 0.
    var tagDataList: ArrayList<InspirationDetailBean.ResultBean.AbortTagsBean> = arrayListOf()

    // -1 means no tag filter. With -1, load-more pages the search or the recommended feed instead
    // of the tag query.
    var tagId = -1

    // Holds a page number starting at 1, not a count. It is shared by the recommended feed, the
    // search and the tag query, and each path resets it on a fresh load.
    var pageIndex = 1

    // The uploaded urls of the search on screen, whose next page load-more asks for; null once the
    // recommended feed has replaced its results.
    var searchUrls: ArrayList<String>? = null

    // Collects the local path of every image picked in this activity. It is only ever appended to,
    // so the re-identify button uploads all picks so far, not just the latest batch.
    private val mPathList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspiration_by_image)
        // Runs after setContentView because the synthetic view properties used in initView look
        // their views up in the inflated layout.
        initView()
    }

    private fun initView() {
        // Starts on the picker page; the results page is shown only once a search answers or an
        // upload fails.
        UI_Page0.visibility = View.VISIBLE
        UI_Page1.visibility = View.GONE

        UI_BackBtn.setOnClickListener {
            finish()
        }
        UI_BackBtn2.setOnClickListener {
            finish()
        }
        // Camera and album both use request code 188, the one case onActivityResult handles.
        UI_Camera.setOnClickListener {
            PictureSelector.create(this@InspirationByImageActivity)
                    .openCamera(PictureMimeType.ofImage())
                    .forResult(188)
        }
        // Lets the user pick 1 to 9 images at once; the picked files come back to
        // onActivityResult.
        UI_Album.setOnClickListener {
            PictureSelector.create(this@InspirationByImageActivity)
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
                    .setOutputCameraPath("/imapic/CustomPath")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .glideOverride(200, 200)// int glide加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// int 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false
                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为false
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)//  预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                    .cropCompressQuality(90)// 裁剪压缩质量 int
                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片
                    .videoQuality(0)// 视频录制质量 0 or 1 int
                    .videoMaxSecond(15)// 显示多少秒以内的视频or音频也可适用 int
                    .videoMinSecond(10)// 显示多少秒以上的视频or音频也可适用 int
                    .isDragFrame(false)// 是否可拖动裁剪框(固定)
                    .forResult(188)
        }
        inspirationTagAdapter = InspirationTagAdapter(this@InspirationByImageActivity, tagDataList).apply {
            // Tapping the selected tag again clears the filter and loads page 1 of the recommended
            // feed, not the earlier search results. Tapping another tag makes it the filter and
            // runs a fresh tag query.
            setOnItemClickListener { adapter, view, position ->
                if (tagId == tagDataList[position].id) {
                    tagId = -1
                    inspirationTagAdapter.selectId = -1
                    refreshPhotoData()
                } else {
                    tagId = tagDataList[position].id
                    inspirationTagAdapter.selectId = tagDataList[position].id
                    refreshPhotoDataByTag(false)
                }
                // selectId drives the highlight, so the whole row is redrawn after either branch.
                inspirationTagAdapter.notifyDataSetChanged()
            }
        }
        with(UI_TagRecyclerView) {
            layoutManager = LinearLayoutManager(this@InspirationByImageActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = inspirationTagAdapter
            // The spacings are given in dp and converted with dp2px so they scale with screen
            // density.
            addItemDecoration(CommonItemDecoration(dp2px(5, this@InspirationByImageActivity), 0, dp2px(10, this@InspirationByImageActivity), dp2px(8, this@InspirationByImageActivity), dp2px(10, this@InspirationByImageActivity), dp2px(8, this@InspirationByImageActivity)))
        }

        inspirationPhotoAdapter = InspirationPhotoAdapter(this@InspirationByImageActivity, photoList, false, false)
        inspirationPhotoAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerView.parent as ViewGroup)
        inspirationPhotoAdapter.setOnLoadMoreListener({
            // Load-more follows the current filter: the search or the recommended feed when no tag
            // is set, otherwise the next page of the tag query.
            if (tagId == -1) {
                loadMorePhoto()
            } else {
                refreshPhotoDataByTag(true)
            }
        }, UI_PhotoRecyclerView)
        // Tapping a child view of a card fetches photos related to that card and inserts them just
        // after it.
        inspirationPhotoAdapter.setOnItemChildClickListener { adapter, view, position ->
            getAboutByPhotoId(photoList[position].id, position)
        }
        // Opening a photo's detail page needs a login; without one, the login screen opens instead
        // and the photo id is not carried over.
        inspirationPhotoAdapter.setOnItemClickListener { adapter, view, position ->
            if (checkLogin()) {
                val intent = Intent()
                intent.putExtra("photoId", photoList[position].id)
                intent.setClass(this@InspirationByImageActivity, InspirationActivity::class.java)
                ActivityUtils.startActivity(intent)
            } else {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
            }
        }
        inspirationPhotoAdapter.openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        with(UI_PhotoRecyclerView) {
            layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            adapter = inspirationPhotoAdapter
        }

        hideProgress()

        // 重新识别
        UI_RefreshBtn.setOnClickListener {
            // Uploads and searches again with every path in mPathList, the earlier batches
            // included.
            uploadAndSearch(mPathList)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result code, such as a cancelled pick, is ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                188 -> {
                    val pathList = ArrayList<String>()
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    for (media: LocalMedia in selectList) {
                        // Prefers the compressed file, then the cropped one, then the original
                        // path.
                        val url = if (media.isCompressed) {
                            media.compressPath
                        } else if (media.isCut) {
                            media.cutPath
                        } else {
                            media.path
                        }
                        pathList.add(url)
                    }
                    // Only the new batch is uploaded now; mPathList keeps it for a later
                    // re-identify.
                    mPathList.addAll(pathList)
                    uploadAndSearch(pathList)
                }
            }
        }
    }

    private fun uploadAndSearch(pathList: ArrayList<String>) {
        showProgress()
        AliOSSUtils().apply {

            // 多图上传回调
            setmMultiUpLoadCallBack(object : AliOSSUtils.MultiUpLoadCallBack {
                // Receives the uploaded urls and switches to the UI thread before hiding progress
                // and starting the search, both of which touch views.
                override fun onCallBack(it: ArrayList<String>) {
                    LogUtils.i(it.toString())
                    runOnUiThread {
                        hideProgress()
                        searchPhotoByImageUrl(it)
                    }
                }
            })

            setmUpLoadCallBack(object : AliOSSUtils.UpLoadCallBack {
                override fun onCallBack(isComplete: Boolean, isSuccess: Boolean, currentSize: Long, totalSize: Long, url: String?) {
                    // Every upload callback that reports a failure lands here. Progress is hidden
                    // and the results page opens showing the network error layout.
                    if (!isSuccess) {
                        hideProgress()
                        UI_Page0.visibility = View.GONE
                        UI_Page1.visibility = View.VISIBLE
                        UI_NetErrorLayout.visibility = View.VISIBLE
                    }
                }
            })

            // Hands over a copy of pathList, so the list passed in (mPathList on re-identify) can
            // grow without changing the batch being uploaded.
            multiUpLoad(this@InspirationByImageActivity, ArrayList<String>().apply { addAll(pathList) })

        }
    }

    // Sends the uploaded urls to the image search. On a result it switches to the results page and
    // replaces both the photos and the tags.
    private fun searchPhotoByImageUrl(urls: ArrayList<String>) {
        showProgress()
        RetrofitManager.getInstance()
                .apiService()
                .queryPhotosByPhoto(urls)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationPhotoBean) {
                        UI_Page0.visibility = View.GONE
                        UI_Page1.visibility = View.VISIBLE

                        // A null result keeps the old photos and tags and only shows the network
                        // error layout; the success flag is not checked here.
                        if (model.result != null) {
                            UI_NetErrorLayout.visibility = View.GONE
                            // Storing urls and resetting pageIndex to 1 is what lets loadMorePhoto
                            // ask this search for page 2 next.
                            searchUrls = urls
                            pageIndex = 1
                            photoList.clear()
                            photoList.addAll(model.result.imageList)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            // An empty first page ends load-more at once. Otherwise load-more is
                            // turned back on, since an earlier load may have ended it.
                            if (model.result.imageList.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                                inspirationPhotoAdapter.setEnableLoadMore(true)
                            }
                            // A new search drops any tag filter, so load-more follows the search
                            // again.
                            tagId = -1
                            inspirationTagAdapter.selectId = -1
                            tagDataList.clear()
                            // 标签取自第一张结果图片
                            if (model.result.imageList.size > 0) {
                                // Unlike the tag query, these tags are not filtered by tagType;
                                // with no results, the tag row stays empty.
                                tagDataList.addAll(model.result.imageList[0].tags)
                            }
                            inspirationTagAdapter.notifyDataSetChanged()
                        } else UI_NetErrorLayout.visibility = View.VISIBLE
                    }
                })
    }


    /**
     * 刷新图片数据
     */
    private fun refreshPhotoData() {
        // Loads page 1 of the recommended feed into the grid; it runs when the selected tag is
        // tapped again.
        showProgress()
        // Always page 1; pageIndex is reset to match in onSuccess.
        val observable: Observable<InspirationPhotoBean> = RetrofitManager.getInstance().apiService().getRecommendPhotos(1)
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationPhotoBean) {
                        // These resets run before the success check. So even after a failed
                        // request, load-more pages the recommended feed from page 2 instead of the
                        // last search.
                        pageIndex = 1
                        searchUrls = null
                        if (model.success) {
                            photoList.clear()
                            photoList.addAll(model.result.imageList)
                            inspirationPhotoAdapter.notifyDataSetChanged()

                            if (model.result.imageList.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                                inspirationPhotoAdapter.setEnableLoadMore(true)
                            }
                        } else {
                            // On failure the grid keeps what it showed and load-more stays on. The
                            // toast shows the server message, or the fallback text when that is
                            // blank.
                            inspirationPhotoAdapter.setEnableLoadMore(true)
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                        }
                    }
                })
    }

    /**
     * 获取指定tag的图片列表
     */
    private fun refreshPhotoDataByTag(isMore: Boolean) {
        // Fetches one page of photos matching tagId. isMore false starts over at page 1 and
        // replaces the grid; true appends the next page.
        showProgress()
        if (!isMore) {
            pageIndex = 1
        }
        // Post-increment: the request uses the current page and pageIndex then points at the next
        // one. A fresh tag query resets to 1 and sends page 1; the first load-more then sends page
        // 2.
        RetrofitManager.getInstance().apiService().queryPhotosByConditionV4(tagId, pageindex = pageIndex++)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationFindPhotoBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationFindPhotoBean) {
                        if (model.success) {
                            if (!isMore) {
                                // On a fresh query, the tag row is rebuilt from the first result's
                                // tags of tagType 0. If there are no results or the first has no
                                // tags, the row is left as it was.
                                if (model.result != null && model.result.size > 0 && model.result[0].tags != null) {
                                    tagDataList.clear()
                                    for (abortTagsBean in model.result[0].tags!!) {
                                        if (abortTagsBean.tagType == 0) {
                                            tagDataList.add(abortTagsBean)
                                        }
                                    }
                                    inspirationTagAdapter.notifyDataSetChanged()
                                }
                                // Cleared only on a fresh query, so load-more pages are appended.
                                photoList.clear()
                            }
                            photoList.addAll(model.result)
                            inspirationPhotoAdapter.notifyDataSetChanged()

                            // An empty page ends load-more. A fresh non-empty page turns load-more
                            // back on, while a load-more page completes the pending load instead.
                            if (model.result.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                if (isMore) {
                                    inspirationPhotoAdapter.loadMoreComplete()
                                } else {
                                    inspirationPhotoAdapter.setEnableLoadMore(true)
                                }
                            }
                        } else {
                            // Undoes the post-increment so the failed page is asked for again. For
                            // example, a load-more sent page 2 and left pageIndex at 3, which
                            // drops back to 2.
                            pageIndex--
                            if (isMore) {
                                // Only a load-more has a pending footer to mark as failed; a fresh
                                // query just shows the toast.
                                inspirationPhotoAdapter.loadMoreFail()
                            }
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                        }
                    }
                })
    }

    // Appends the next page of whichever untagged list is on screen: the search whose urls are in
    // searchUrls, or the recommended feed when searchUrls is null.
    private fun loadMorePhoto() {
        // Asks for the next page: on this path pageIndex holds the last search or recommended page
        // fetched (each sets it to 1 on a fresh load), so the first load-more asks for page 2, then
        // 3, and so on. pageIndex advances only once a page arrives.
        val observable: Observable<InspirationPhotoBean> = RetrofitManager.getInstance().apiService().let { api -> searchUrls?.let { api.queryPhotosByPhoto(it, pageIndex + 1) } ?: api.getRecommendPhotos(pageIndex + 1) }
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationPhotoBean) {
                        if (model.success) {
                            pageIndex++
                            photoList.addAll(model.result.imageList)
                            inspirationPhotoAdapter.notifyDataSetChanged()

                            if (model.result.imageList.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                            }
                        } else {
                            // pageIndex is left as it was, so the retry asks for the same page
                            // again.
                            inspirationPhotoAdapter.loadMoreFail()
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                        }
                    }
                })
    }

    // Inserts photos related to one card right after it. The page sent is that photo's own
    // pageIndex, post-incremented, so repeated taps on the same card fetch its following pages.
    // The increment stays even if the request fails, and a failed request shows nothing.
    private fun getAboutByPhotoId(photoId: Int, position: Int) {
        showProgress()
        RetrofitManager.getInstance().apiService()
                .getRecommendPhotosByPhotoId(photoId, 1, photoList[position].pageIndex++).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean2>() {
                    override fun onCompleted() {
                        hideProgress()
                    }

                    override fun onSuccess(model: InspirationPhotoBean2) {
                        if (model.isSuccess) {
                            // For example, with 10 photos and a tap at position 3 that returns 4
                            // items, the new items take indices 4 to 7 and the old item 4 moves to
                            // 8. notifyItemRangeInserted then updates only that range.
                            photoList.addAll(position + 1, model.result)
                            inspirationPhotoAdapter.notifyItemRangeInserted(position + 1, model.result.size)
                            LogUtils.d("添加position:" + position + "   个数:" + model.result.size)
                        }
                    }
                })
    }

}
