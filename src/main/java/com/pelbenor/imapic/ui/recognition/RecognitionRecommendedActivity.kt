/*
 * Shows one photo's details above a two-column grid of recommended photos, and lets the user
 * request a recommended case that opens in a landscape screen. Each onStart reads photoId and
 * colorValue from the intent and fetches the detail. On success it stores the result, resets the
 * grid and page to 1, sizes and fills the header, then loads the first recommendation page. Later
 * pages come from the adapter's load-more callback. The stored detail must exist before setUI or
 * loadMorePhoto runs, because both read it.
 */
package com.pelbenor.imapic.ui.recognition

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.StringUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.InspirationPhotoAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.InspirationDetailBean
import com.pelbenor.imapic.bean.InspirationPhotoBean2
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.view.dialog.interfaces.IPositiveButtonDialogListener

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_recognition_recommand.*

import okhttp3.ResponseBody

import org.json.JSONObject

class RecognitionRecommendedActivity : BaseActivity(), IPositiveButtonDialogListener {
    private lateinit var inspirationPhotoAdapter: InspirationPhotoAdapter
    /**
     * Assigned only in the detail success callback. Reading it earlier, through setUI or
     * loadMorePhoto, throws UninitializedPropertyAccessException.
     */
    private lateinit var inspirationDetailBean: InspirationDetailBean.ResultBean

    //灵感
    internal var photoId: Int = 0

    /**
     * Read from the intent in initData and sent together with photoId when a recommended case is
     * requested.
     */
    internal var colorValue = ""

    /**
     * Cleared and refilled from the detail's board photos on each setUI. Only the first eight
     * entries are iterated.
     */
    private var boardPhotosList = arrayListOf<InspirationDetailBean.ResultBean.BoardPhotosBean>()
    /**
     * The list the grid adapter is bound to. The grid reflects changes only after
     * notifyDataSetChanged.
     */
    private var photoList = arrayListOf<InspirationDetailBean.ResultBean.BoardPhotosBean>()
    var productsData = arrayListOf<InspirationDetailBean.ResultBean.ProductsBean>()
    /**
     * Header height in pixels, computed in setUI from the photo's aspect ratio.
     */
    private var imageHeight: Float = 0f
    //灵感更多列表
    var page: Int = 1

    /**
     * Dialog callbacks arrive here. Request code 1 expects an Int product id, and the cast throws
     * ClassCastException for any other type. Other request codes are ignored.
     */
    override fun onPositiveButtonClicked(requestCode: Int, any: Any) {
        when (requestCode) {
            1 -> skipProductDetails(any as Int)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recognition_recommand)
        initView()
    }

    private fun initView() {
        UI_BackBtn.setOnClickListener { finish() }
        UI_StartDiy.setOnClickListener {
            showProgress()

            // Sends the current photoId and colorValue. Progress stays visible until onCompleted
            // hides it.
            RetrofitManager.getInstance()
                    .apiService()
                    .getRecommendCase(photoId,colorValue)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onSuccess(model: ResponseBody) {
                            val jsonObject = JSONObject(model.string())
                            // A Code of 200 means Data holds the url passed to the landscape
                            // screen. Any other code shows the server's Message as a toast.
                            if (jsonObject.optInt("Code") == 200) {
                                val url = jsonObject.optString("Data")
                                startActivity(Intent().apply {
                                    setClass(this@RecognitionRecommendedActivity, RecognitionLandscapeActivity::class.java)
                                    putExtra("url", url)
                                })
                            } else {
                                ToastUtils.showShort(jsonObject.optString("Message"))
                            }
                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
        }

        this.inspirationPhotoAdapter = InspirationPhotoAdapter(this, this.photoList, false, false)
        // The empty view is added to the RecyclerView's parent, so it shows while photoList is
        // empty.
        this.inspirationPhotoAdapter.setEmptyView(R.layout.empty_layout, UI_MoreRecyclerView.parent as ViewGroup)
        // The adapter calls loadMorePhoto when the grid is scrolled to its end, until loadMoreEnd
        // is signalled.
        this.inspirationPhotoAdapter.setOnLoadMoreListener({ loadMorePhoto() }, UI_MoreRecyclerView)
        UI_MoreRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        UI_MoreRecyclerView.adapter = this.inspirationPhotoAdapter

        // Locked closed so the drawer cannot be opened by swiping.
        UI_InspirationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    /**
     * Runs on every return to the foreground, such as coming back from the landscape screen. The
     * detail is then refetched and the grid rebuilt from page 1.
     */
    override fun onStart() {
        super.onStart()
        initData()
    }

    private fun initData() {
        // Falls back to 0 when the extra is absent.
        photoId = intent.getIntExtra("photoId", 0)
        colorValue= intent.getStringExtra("colorValue")
        showProgress()

        RetrofitManager.getInstance()
                .apiService()
                .getPhotoDetail(photoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationDetailBean>() {
                    override fun onSuccess(model: InspirationDetailBean) {
                        inspirationDetailBean = model.result
                        productsData.clear()
                        productsData.addAll(model.result.products)
                        // Clearing the list and resetting page before loadMorePhoto makes a
                        // refetch start over, instead of appending pages already shown.
                        photoList.clear()
                        inspirationPhotoAdapter.notifyDataSetChanged()
                        page = 1
                        setUI()
                        loadMorePhoto()
                    }

                    override fun onCompleted() {
                        hideProgress()
                    }
                })
    }

    private fun setUI() {
        // Scales the photo to screen width. For example, a 1080×1620 photo on a 720 px screen
        // gives a ratio of 1.5, so the height is 1620 / 1.5 = 1080.
        var ratio = inspirationDetailBean.width.toFloat() / ScreenUtils.getScreenWidth().toFloat()

        var viewHeight = inspirationDetailBean.height / ratio

        imageHeight = viewHeight

        // These casts depend on the image's parent being a RelativeLayout and the layout's parent
        // being a LinearLayoutCompat. Reassigning the params below makes the views lay out again
        // at the new height.
        val layoutParamsImage: RelativeLayout.LayoutParams = UI_InspirationImage.layoutParams as RelativeLayout.LayoutParams
        val layoutParamsImageLayout: LinearLayoutCompat.LayoutParams = UI_InspirationImageLayout.layoutParams as LinearLayoutCompat.LayoutParams

        // toInt truncates, so 1080.7 becomes 1080.
        layoutParamsImage.height = viewHeight.toInt()
        layoutParamsImageLayout.height = viewHeight.toInt()

        UI_InspirationImage.layoutParams = layoutParamsImage
        UI_InspirationImageLayout.layoutParams = layoutParamsImageLayout

        UI_InspirationImage.load(inspirationDetailBean.photoLocalUrl)

        UI_InspirationPhotoName.text = inspirationDetailBean.photoName

        if (!StringUtils.isTrimEmpty(inspirationDetailBean.andriodCaseUrl)) {

        }
        UI_AuthorDesc.text = inspirationDetailBean.description

        // A null or empty boardPhotos leaves boardPhotosList with its previous contents.
        if (inspirationDetailBean.boardPhotos != null && inspirationDetailBean.boardPhotos.size > 0) {

            boardPhotosList.clear()
            boardPhotosList.addAll(inspirationDetailBean.boardPhotos)

            boardPhotosList.take(8).forEachIndexed { index, boardPhotosBean ->
            }
        }
    }

    private fun loadMorePhoto() {

        // The current page is sent and advanced only after a successful response, so the first
        // call asks for page 1 and the next for page 2. The second argument is 1 when photo3DUrl
        // is blank, otherwise 0.
        RetrofitManager.getInstance()
                .apiService()
                .getRecommendPhotosByPhotoId(photoId, if (StringUtils .isTrimEmpty(inspirationDetailBean.photo3DUrl))1 else 0,page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : HttpObserver<InspirationPhotoBean2>() {
                    override fun onSuccess(model: InspirationPhotoBean2) {
                        // page only advances here, so a failed page is requested again on the next
                        // load-more.
                        if (model.isSuccess) {
                            page++
                            photoList.addAll(model.result)
                            inspirationPhotoAdapter.notifyDataSetChanged()

                            // A page of fewer than 20 items is treated as the last one. For
                            // example, 12 items end loading, while exactly 20 allow another
                            // request.
                            if (model.result.size < 20) {
                                inspirationPhotoAdapter.loadMoreEnd()
                            } else {
                                inspirationPhotoAdapter.loadMoreComplete()
                            }

                        } else {
                            // Marks the load as failed so the adapter can offer a retry.
                            inspirationPhotoAdapter.loadMoreFail()
                            // Shows the server's msg, or a fixed network-error text when msg is
                            // blank.
                            ToastUtils.showLong(if (StringUtils.isTrimEmpty(model.msg.toString())) "网络异常" else model.msg.toString())
                        }
                    }

                    override fun onCompleted() {

                    }
                })
    }

    private fun skipProductDetails(productId: Int) {
    }

}
