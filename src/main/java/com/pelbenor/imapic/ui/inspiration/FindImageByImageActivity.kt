/*
 * Lets the user shoot or pick photos, uploads them through AliOSSUtils and shows the photos that a
 * query on the uploaded urls returns, in a two-column staggered grid under a horizontal row of
 * tags. Page0 holds the camera and album buttons, and Page1 with the grid replaces it once a
 * search answers or an upload reports a failure. After that the grid pages in one of three modes
 * that share pageIndex, tagId and searchUrls: search by image, the recommended feed, or the photos
 * of a selected tag. The load-more listener picks the mode from tagId, and each refresh resets the
 * shared counters before new pages are appended. Tapping a photo opens InspirationActivity after a
 * login check, while a child click inserts related photos right after that photo.
 */
package com.pelbenor.imapic.ui.inspiration

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.View
import android.view.ViewGroup

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.adapter.InspirationTagAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationPhotoBean
import com.pelbenor.imapic.bean.InspirationPhotoBean2
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.account.LoginRegisterActivity
import com.pelbenor.imapic.utils.AliOSSUtils
import com.pelbenor.imapic.utils.checkLogin
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_find_image_by_image.*

class FindImageByImageActivity : BaseActivity() {

    // Drives the photo grid; it was given the photoList instance at construction, and every update
    // here mutates that list in place and then notifies this adapter.
    lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter
    var photoList = arrayListOf<InspirationDetailBean.ResultBean.BoardPhotosBean>()
    // Tag row data, refilled from the first search result's tags or from a tag query's abortTags;
    // the tag adapter holds this same instance.
    var tagDataList: ArrayList<InspirationDetailBean.ResultBean.AbortTagsBean> = arrayListOf()
    lateinit var inspirationTagAdapter: InspirationTagAdapter
    // Holds the selected tag's id; -1 means no tag is selected, so paging goes through the
    // search or the recommended feed instead of the tag query.
    var tagId = -1   //使用的标签ID, 未选中为-1
    // This is a page number, not a size. In tag mode it holds the next page to request, because
    // refreshPhotoDataByTag uses pageIndex++. In recommend and search mode it holds the last page
    // loaded, because loadMorePhoto uses ++pageIndex. For example, selecting a tag requests page 1 and
    // leaves 2, and the next load-more then requests page 2.
    var pageIndex = 1  //当前页码
    // The uploaded urls of the search on screen, whose next page load-more asks for; null once the
    // recommended feed has replaced its results.
    var searchUrls: ArrayList<String>? = null

    // Every path picked since the activity opened is appended here and never cleared, so the
    // refresh button re-uploads all of them; two picks of 3 and 2 images re-upload 5.
    private val mPathList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_find_image_by_image)
        initView()
    }

    // Shows Page0 first and wires the buttons, both lists and the refresh button; the grid stays
    // empty until a search returns.
    private fun initView() {
        UI_Page0.visibility = View.VISIBLE
        UI_Page1.visibility = View.GONE

        UI_BackBtn.setOnClickListener {
            finish()
        }

        UI_BackBtn2.setOnClickListener {
            finish()
        }

        // Camera and album both use request code 188, so onActivityResult handles their results
        // the same way.
        UI_Camera.setOnClickListener {
            //打开拍照
            PictureSelector.create(this).openCamera(PictureMimeType.ofImage())
                    .forResult(188)
        }

        UI_Album.setOnClickListener {
            //打开相册
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .maxSelectNum(9)// 最大图片选择数量
                    .minSelectNum(1)// 最小选择数量
                    .imageSpanCount(4)// 每行显示个数
                    .selectionMode(2)// 多选 or 单选
                    .previewImage(true)// 是否可预览图片
                    .previewVideo(false)// 是否可预览视频
                    .enablePreviewAudio(false) // 是否可播放音频
                    .isCamera(false)// 是否显示拍照按钮
                    .imageFormat(".png")// 拍照保存图片格式后缀
                    .isZoomAnim(true)// 图片列表点击 缩放效果
                    .sizeMultiplier(0.5f)// glide 加载图片大小 0~1之间
                    .setOutputCameraPath("/imapic/CustomPath")// 自定义拍照保存路径
                    .enableCrop(false)// 是否裁剪
                    .compress(true)// 是否压缩
                    .glideOverride(200, 200)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                    .withAspectRatio(1, 1)// int 裁剪比例
                    .hideBottomControls(false)// 是否隐藏uCrop工具栏
                    .isGif(false)// 是否显示gif图片
                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽
                    .circleDimmedLayer(false)// 是否圆形裁剪
                    .showCropFrame(false)// 是否显示裁剪矩形边框
                    .showCropGrid(false)// 是否显示裁剪矩形网格
                    .openClickSound(false)// 是否开启点击声音
                    .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验
                    .cropCompressQuality(90)// 裁剪压缩质量
                    .minimumCompressSize(100)// 小于多少kb的图片不压缩
                    .synOrAsy(true)//同步true或异步false 压缩
                    .rotateEnabled(false) // 裁剪是否可旋转图片
                    .scaleEnabled(false)// 裁剪是否可放大缩小图片
                    .videoQuality(0)// 视频录制质量 0 or 1
                    .videoMaxSecond(15)// 显示多少秒以内的视频or音频
                    .videoMinSecond(10)// 显示多少秒以上的视频or音频
                    .isDragFrame(false)// 是否可拖动裁剪框
                    .forResult(188)
        }

        inspirationTagAdapter = InspirationTagAdapter(this, tagDataList)
        // A tap on the selected tag clears it and reloads the recommended feed from page 1, and a
        // tap on any other tag selects it and starts a fresh tag query; selectId mirrors tagId so
        // the adapter can highlight the chosen tag.
        inspirationTagAdapter.setOnItemClickListener { _, _, position ->
            if (tagId == tagDataList[position].id) { //重复点击 取消
                tagId = -1
                inspirationTagAdapter.selectId = -1
                refreshPhotoData()
            } else {
                tagId = tagDataList[position].id
                inspirationTagAdapter.selectId = tagDataList[position].id
                refreshPhotoDataByTag(false)
            }
            // A full refresh redraws both the old and the new highlighted tag.
            inspirationTagAdapter.notifyDataSetChanged()
        }
        UI_TagRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        UI_TagRecyclerView.adapter = inspirationTagAdapter

        inspirationPhotoAdapter = InspirationPhotoAdapter(this, photoList, false, false)
        // The empty layout is shown while photoList has no items, for example before the first
        // search or after an empty page 1.
        inspirationPhotoAdapter.setEmptyView(R.layout.empty_layout, UI_PhotoRecyclerView.parent as ViewGroup)
        inspirationPhotoAdapter.setOnLoadMoreListener({
            // Load-more follows the current mode, search or recommended photos when no tag is set
            // and tag photos otherwise.
            if (tagId == -1) {
                loadMorePhoto()
            } else {
                refreshPhotoDataByTag(true)
            }
        }, UI_PhotoRecyclerView)
        // The position is passed on so related photos are inserted directly after the tapped item.
        inspirationPhotoAdapter.setOnItemChildClickListener { _, _, position ->
            getAboutByPhotoId(photoList[position].id, position)
        }
        // Opening a photo needs a logged-in user; otherwise the login screen is opened instead.
        inspirationPhotoAdapter.setOnItemClickListener { _, _, position ->
            if (checkLogin()) {
                val intent = Intent()
                intent.putExtra("photoId", photoList[position].id)
                intent.setClass(this@FindImageByImageActivity, InspirationActivity::class.java)
                ActivityUtils.startActivity(intent)
            } else {
                ActivityUtils.startActivity(LoginRegisterActivity::class.java)
            }
        }
        inspirationPhotoAdapter.openLoadAnimation(1)
        // Two vertical staggered columns.
        UI_PhotoRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_PhotoRecyclerView.adapter = inspirationPhotoAdapter
        hideProgress()

        //刷新按钮
        UI_RefreshBtn.setOnClickListener {
            // Searches again with every path collected in mPathList, not only the last pick.
            uploadAndSearch(mPathList)
        }
    }

    // Only successful results for request 188 are handled; cancelled picks are ignored.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                188 -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // LocalMedia 里面返回三种path
                    // 1.media.getPath(); 原图path
                    // 2.media.getCutPath();裁剪后path，需判断media.isCut();
                    // 3.media.getCompressPath();压缩后path，需判断media.isCompressed();
                    val pathList = ArrayList<String>()
                    for (media in selectList) {
                        // Prefers the compressed path, then the cropped path, then the original,
                        // so a compressed image is uploaded as its compressed file.
                        pathList.add(if (media.isCompressed) media.compressPath else if (media.isCut) media.cutPath else media.path)
                    }
                    // Paths are stored before uploading, so the refresh button includes them even
                    // if this upload fails.
                    mPathList.addAll(pathList)
                    // Only the newly picked paths are searched here.
                    uploadAndSearch(pathList)
                }
            }
        }
    }

    // Uploads the files, then searches with the returned urls; the multi-upload callback posts the
    // search to the main thread because it touches views and the adapter.
    private fun uploadAndSearch(pathList: ArrayList<String>) {
        showProgress()
        val ossUtils = AliOSSUtils()
        ossUtils.setmMultiUpLoadCallBack(object : AliOSSUtils.MultiUpLoadCallBack {
            override fun onCallBack(urls: ArrayList<String>) {
                LogUtils.i(urls.toString())
                runOnUiThread {
                    hideProgress()
                    searchPhotoByImageUrl(urls)
                }
            }
        })
        // The per-file callback is used only to detect failure: a failed file hides progress and
        // switches to Page1 with the error layout shown.
        ossUtils.setmUpLoadCallBack { isComplete, isSuccess, currentSize, totalSize, url ->
            if (!isSuccess) {
                hideProgress()
                UI_Page0.visibility = View.GONE
                UI_Page1.visibility = View.VISIBLE
                UI_NetErrorLayout.visibility = View.VISIBLE
            }
        }
        // Hands the uploader its own copy, so it never shares mPathList with this class.
        ossUtils.multiUpLoad(this, ArrayList<String>().apply { addAll(pathList) })
    }

    // Queries photos similar to the uploaded urls on an io thread and handles the reply on the
    // main thread; any reply switches from Page0 to Page1.
    fun searchPhotoByImageUrl(urls: ArrayList<String>) {
        showProgress()
        RetrofitManager.getInstance().apiService().queryPhotosByPhoto(urls)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onSuccess(model: InspirationPhotoBean) {
                        UI_Page0.visibility = View.GONE
                        UI_Page1.visibility = View.VISIBLE
                        UI_NetErrorLayout.visibility = View.GONE

                        // A non-null result replaces the grid, records the urls so load-more asks
                        // for their next page, resets pageIndex to 1 and clears any tag selection;
                        // a null result shows the error layout and keeps the current list.
                        if (model.result != null) {
                            searchUrls = urls
                            pageIndex = 1
                            photoList.clear()
                            photoList.addAll(model.result.imageList)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            // An empty first page ends load-more at once; otherwise load-more is
                            // enabled for page 2.
                            if (model.result.imageList.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                                inspirationPhotoAdapter.setEnableLoadMore(true)
                            }

                            tagId = -1
                            inspirationTagAdapter.selectId = -1
                            tagDataList.clear()
                            // The tag row takes only the first image's tags, so an empty result
                            // leaves it empty.
                            if (model.result.imageList.size > 0) {
                                tagDataList.addAll(model.result.imageList[0].tags)
                            }
                            inspirationTagAdapter.notifyDataSetChanged()
                        } else {
                            UI_NetErrorLayout.visibility = View.VISIBLE
                        }
                    }

                    // Hides the progress shown when the request started.
                    override fun onCompleted() {
                        hideProgress()
                    }



                })
    }

    // Reloads page 1 of the recommended feed, used when a tag is deselected.
    private fun refreshPhotoData() {
        showProgress()
        RetrofitManager.getInstance().apiService().getRecommendPhotos(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onSuccess(model: InspirationPhotoBean) {
                        // pageIndex and searchUrls are reset before success is checked, so even
                        // after a failed reply load-more continues with the recommended feed at
                        // page 2.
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
                            // On failure the current list stays, load-more remains enabled, and
                            // the toast shows the server message or the fixed fallback text when
                            // that message is blank.
                            inspirationPhotoAdapter.setEnableLoadMore(true)
                            ToastUtils.showLong((if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString()))
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }

    // Loads photos for tagId: a fresh query replaces the grid and possibly the tag row, while
    // load-more appends to it.
    private fun refreshPhotoDataByTag(isMore: Boolean) {
        showProgress()
        // A new tag query starts at page 1, while load-more continues from the stored page. The
        // page counter advances when the request is issued and steps back if a load-more fails.
        if (!isMore)
            pageIndex = 1
        RetrofitManager.getInstance().apiService().queryPhotosByConditionV2(tagId, pageIndex++)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onSuccess(model: InspirationPhotoBean) {
                        if (model.success) {
                            if (!isMore) {
                                photoList.clear()
                                // The tag row is replaced only when the server sends a non-empty
                                // abortTags, so an empty list keeps the current tags.
                                if (model.result.abortTags.size > 0) {
                                    tagDataList.clear()
                                    tagDataList.addAll(model.result.abortTags)
                                    inspirationTagAdapter.notifyDataSetChanged()
                                }
                            }
                            photoList.addAll(model.result.photos)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            // An empty page ends load-more; otherwise load-more completes its
                            // pending state, and a fresh query enables it.
                            if (model.result.photos.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                if (isMore) inspirationPhotoAdapter.loadMoreComplete() else inspirationPhotoAdapter.setEnableLoadMore(true)
                            }
                        } else {
                            // A failed fresh query leaves pageIndex at 2 and keeps the old list;
                            // only a failed load-more steps the page back.
                            if (isMore) {
                                pageIndex--
                                inspirationPhotoAdapter.loadMoreFail()
                            }
                            ToastUtils.showLong((if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString()))
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }



                })
    }

    // Requests the next page of the current search, or of the recommended feed when searchUrls is
    // null, and appends it; no progress is shown here, but onCompleted still hides it.
    private fun loadMorePhoto() {
        // Pre-increment is used here because pageIndex holds the page already loaded. After
        // refreshPhotoData's or a search's page 1, this requests page 2 of the same.
        RetrofitManager.getInstance().apiService().let { api -> searchUrls?.let { api.queryPhotosByPhoto(it, ++pageIndex) } ?: api.getRecommendPhotos(++pageIndex) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean>() {
                    override fun onSuccess(model: InspirationPhotoBean) {
                        // A failure steps pageIndex back so the same page is asked for again; if
                        // page 3 fails, pageIndex returns to 2 and the retry requests 3 again.
                        if (model.success) {
                            photoList.addAll(model.result.imageList)
                            inspirationPhotoAdapter.notifyDataSetChanged()
                            if (model.result.imageList.size == 0) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                            }
                        } else {
                            pageIndex--
                            inspirationPhotoAdapter.loadMoreFail()
                            ToastUtils.showLong((if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString()))
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }

                })
    }

    // Each photo bean keeps its own page counter, post-incremented here, so repeated taps on the
    // same photo fetch successive pages of its related photos.
    private fun getAboutByPhotoId(photoId: Int, position: Int) {
        showProgress()
        RetrofitManager.getInstance().apiService().getRecommendPhotosByPhotoId(photoId, 1, photoList[position].pageIndex++)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean2>() {



                    override fun onSuccess(model: InspirationPhotoBean2) {
                        if (model.isSuccess) {
                            // Related photos are inserted right after the tapped item and only
                            // that range is notified; later items shift down by model.result.size,
                            // and a failed reply inserts nothing.
                            photoList.addAll(position + 1, model.result)
                            inspirationPhotoAdapter.notifyItemRangeInserted(position + 1, model.result.size)
                            LogUtils.d("添加position:" + position + "   个数:" + model.result.size)
                        }
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }

                })
    }
}
