/*
 * Screen that shows a theme's cover image and share button, a horizontal row of area-size tags,
 * and a vertical list of cases for the selected tag. onCreate builds both lists in initView and
 * then calls refreshData, which merges two requests into one observer. The theme response sizes
 * the cover and enables sharing. The area response checks the first tag and loads its cases
 * through getMainListByAreaRequest. Tapping a tag goes through the same method, and listRequestSeq
 * discards any list response that is not from the latest request.
 */
package com.pelbenor.imapic.ui.greenland

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GreenAreaSizeAdapter
import com.pelbenor.imapic.adapter.GreenLandActionAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GreenActionBean
import com.pelbenor.imapic.bean.GreenAreaSizeBean
import com.pelbenor.imapic.bean.ShopThemeDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.web.GreenActionPortraitActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_green_action.*
import okhttp3.ResponseBody

class GreenActionActivity : BaseActivity() {
    private lateinit var greenAreaSizeAdapter: GreenAreaSizeAdapter
    private lateinit var greenLandActionAdapter: GreenLandActionAdapter
    /**
     * Stays -1 when the launching intent has no "productId" extra, and is passed to themeDetailV2
     * as is.
     */
    private var productId = -1
    /**
     * Filled in place with clear and addAll before each notifyDataSetChanged, so the list object
     * given to greenAreaSizeAdapter is never replaced.
     */
    val areaSizeList = ArrayList<GreenAreaSizeBean.DataBean>()
    private val greenLandList = ArrayList<GreenActionBean.ListBean>()
    /**
     * Incremented once per list request; each request keeps its own copy to recognise whether it
     * is still the latest.
     */
    private var listRequestSeq = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_action)
        initView()
        // Runs after initView because the response handlers use the adapters and productId set
        // there.
        refreshData()
    }

    private fun initView() {
        productId = intent.getIntExtra("productId", -1)
        UI_BackBtn.setOnClickListener { finish() }
        greenAreaSizeAdapter = GreenAreaSizeAdapter(this, areaSizeList).apply {
            setOnItemClickListener { _, _, position ->
                for (index in areaSizeList.indices) {
                    areaSizeList[index].isChecked = index == position
                }
                notifyDataSetChanged()
                // Tapping a tag always refetches, even if it was already the checked one.
                getMainListByAreaRequest(areaSizeList[position].areaSize)
            }

        }
        UI_RecyclerViewTag.run {
            layoutManager = LinearLayoutManager(
                this@GreenActionActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            adapter = greenAreaSizeAdapter
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(5, this@GreenActionActivity),
                    10,
                    dp2px(20, this@GreenActionActivity),
                    dp2px(48, this@GreenActionActivity),
                    dp2px(20, this@GreenActionActivity),
                    dp2px(0, this@GreenActionActivity)
                )
            )
        }
        greenLandActionAdapter = GreenLandActionAdapter(this@GreenActionActivity, greenLandList).apply {
            // The empty view goes into UI_RecyclerView's parent, so it appears whenever
            // greenLandList has no items.
            setEmptyView(R.layout.empty_layout,
                UI_RecyclerView.parent as ViewGroup)
            setOnItemClickListener { adapter, view, position ->
                var intent = Intent()
                // The extras are read from greenLandList at the clicked position, so the list must
                // match what the adapter is showing.
                intent.putExtra("caseId", greenLandList.get(position).caseId)
                intent.putExtra("houseId", greenLandList.get(position).housetype_id)
                intent.putExtra("photoId", greenLandList.get(position).id)
                intent.setClass(this@GreenActionActivity, GreenActionPortraitActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            openLoadAnimation(BaseQuickAdapter.ALPHAIN)
        }

        UI_RecyclerView.run {
            layoutManager = LinearLayoutManager(context)

            adapter = greenLandActionAdapter

            isNestedScrollingEnabled = false
            setHasFixedSize(true)
            addItemDecoration(
                CommonItemDecoration(
                    dp2px(10, this@GreenActionActivity),
                    dp2px(10, this@GreenActionActivity),
                    dp2px(13, this@GreenActionActivity),
                    dp2px(21, this@GreenActionActivity),
                    dp2px(13, this@GreenActionActivity),
                    dp2px(13, this@GreenActionActivity)
                )
            )
        }
    }

    private fun refreshData() {
        val themeDetailV2 = RetrofitManager.getInstance().apiService()
            .themeDetailV2(productId)
        val indexArea = RetrofitManager.getInstance().apiService()
            .getIndexArea()
        // Both responses arrive on the same observer and are told apart by type
        Observable.mergeDelayError(themeDetailV2, indexArea)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                override fun onSuccess(model: Any) {
                    // The theme detail comes back as a raw ResponseBody and is parsed here with
                    // Gson. Every other object is the area-size bean handled below.
                    if (model is ResponseBody) {
                        val string = model.string().trim()
                        val shopThemeBean = Gson().fromJson(
                            string,
                            ShopThemeDetailBean::class.java
                        )
                        if (shopThemeBean.Code == 200) {
                            UI_ImageCover.apply {
                                val layoutParams = layoutParams as ViewGroup.LayoutParams
                                // A zero width from the server falls back to the screen width, and
                                // a zero height falls back to 207dp.
                                val width =
                                    if (shopThemeBean.Data.width == 0) ScreenUtils.getScreenWidth() else shopThemeBean.Data.width
                                val height =
                                    if (shopThemeBean.Data.height == 0) dp2px(
                                        207,
                                        this@GreenActionActivity
                                    ) else shopThemeBean.Data.height
                                // The cover always spans the screen width, and its height keeps
                                // the image's aspect ratio. For example, an image of 750x400 on a
                                // 1080px screen gives 400 / 750 * 1080 = 576px. If both sizes are
                                // zero, the height becomes 207dp in pixels, because width and
                                // screen width cancel out.
                                layoutParams.width = ScreenUtils.getScreenWidth()
                                layoutParams.height =
                                    (height.toFloat() / width.toFloat() * layoutParams.width).toInt()
                                this.layoutParams = layoutParams
                                this.load(shopThemeBean.Data.image)
                            }
                            // The share button is shown only after a successful theme response,
                            // and the click handler captures that response's share fields.
                            UI_BottomShare.visibility = View.VISIBLE
                            UI_BottomShare.setOnClickListener {
                                ShareDiaLog.createBuilder(this@GreenActionActivity)
                                    .setUrl(shopThemeBean.Data.shareLink)
                                    .setTitle(
                                        shopThemeBean.Data.shareTitle.orEmpty().run {
                                            // A null or empty share title falls back to a fixed
                                            // default title.
                                            if (isNullOrEmpty()) "示例" else this
                                        }
                                    )
                                    .setContext(
                                        shopThemeBean.Data.shareDescription.orEmpty().run {
                                            // A null or empty share description likewise falls
                                            // back to a fixed default text.
                                            if (isNullOrEmpty()) "示例 - 家居场景化智能导购" else this
                                        }
                                    )
                                    .showAllowingStateLoss()
                            }
                        } else {
                            ToastUtils.showShort(shopThemeBean.Message)
                        }
                    } else if (model is GreenAreaSizeBean) {
                        if (model.code == 200) {
                            // Replaces the whole tag list with the server's data, in server order.
                            areaSizeList.clear()
                            areaSizeList.addAll(model.data)
                            // The first tag is preselected to match the list that is requested for
                            // it just below.
                            if (areaSizeList.isNotEmpty()) {
                                areaSizeList[0].isChecked = true
                            }
                            greenAreaSizeAdapter.notifyDataSetChanged()
                            // With no tags, no list request is made, so greenLandList stays as it
                            // is.
                            if (areaSizeList.isNotEmpty()) {
                                getMainListByAreaRequest(areaSizeList[0].areaSize)
                            }
                        } else {
                            ToastUtils.showShort(model.message)
                        }
                    }
                }

                override fun onCompleted() {
                    // Called once the merged stream completes. Because of mergeDelayError, that
                    // waits for both requests rather than the first to finish.
                    hideProgress()
                }


            })
    }

    fun getMainListByAreaRequest(area: Int) {
        // Shows progress for every list request, and the matching onCompleted hides it.
        showProgress()
        // Captured per request. For example, tapping tag A sets seq 1 and then tag B sets seq 2,
        // so A's late response sees 1 ≠ 2 and is dropped.
        val seq = ++listRequestSeq
        RetrofitManager.getInstance().apiService()
            .getMainListByArea(area)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<GreenActionBean>() {
                override fun onSuccess(model: GreenActionBean) {
                    // Ignores stale responses so an older tag's cases never overwrite the current
                    // tag's list.
                    if (seq != listRequestSeq) return
                    if (model.code == 200) {
                        greenLandList.clear()
                        // Replaces the list contents rather than appending, so each tag shows only
                        // its own cases.
                        greenLandList.addAll(model.data.list)
                        greenLandActionAdapter.notifyDataSetChanged()
                    } else {
                        // A non-200 code only shows the server message and leaves the previous
                        // cases on screen.
                        ToastUtils.showShort(model.message)
                    }
                }

                override fun onCompleted() {
                    // Runs for every request that completes, stale ones included, because the
                    // sequence check is only in onSuccess.
                    hideProgress()
                }
            })
    }


}
