/*
 * Shows a list of cases under a theme cover image for the product whose id arrives in the intent.
 * onCreate first sets up the list and its click navigation, then sends two requests together. The
 * results are merged into one stream and handled by runtime type. A GreenLandBean replaces the
 * case list, while a raw ResponseBody is parsed with Gson into a ShopThemeDetailBean. That bean
 * sizes and loads the cover image, and it is kept in a field that the item click listener reads
 * later. Because mergeDelayError is used, an error in one request does not stop the other
 * request's result from being handled.
 */
package com.pelbenor.imapic.ui.design

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.ViewGroup

import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GreenLandAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GreenLandBean
import com.pelbenor.imapic.bean.ShopThemeDetailBean
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_green_land.*

import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody

import org.json.JSONObject

class GreenLandActivity :BaseActivity(){

    /**
     * Stays -1 when the intent has no "productId", and in that case -1 is still sent as is to
     * themeDetailV2.
     */
    private var productId = -1
    /**
     * The activity owns this list and passes it to the adapter, so refreshData changes its
     * contents in place and then notifies the adapter.
     */
    private val greenLandList = ArrayList<GreenLandBean.ListBean>()
    private lateinit var greenLandAdapter: GreenLandAdapter
    private var shopThemeDetailBean: ShopThemeDetailBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_land)
        initView()
        refreshData()
    }

    private fun initView() {
        // This must run before refreshData, which reads productId, and onCreate keeps that order.
        productId = intent.getIntExtra("productId", -1)

        UI_BackBtn.setOnClickListener {
            finish()
        }

        greenLandAdapter = GreenLandAdapter(this@GreenLandActivity,greenLandList).apply {
            setEmptyView(R.layout.empty_layout, UI_RecyclerView.parent as ViewGroup)
            // shopThemeDetailBean stays null until the theme detail arrives; the details screen
            // accepts a null theme (it then hides the gift entry and shares the case itself).
            setOnItemClickListener { adapter, _, position ->
                ARouter.getInstance().build("/guidance/details/activity")
                    .withInt("caseid", (adapter.data[position] as GreenLandBean.ListBean).CaseId)
                    .withSerializable("shopThemeDetailBean",shopThemeDetailBean)
                    .navigation()
            }
            openLoadAnimation(1)
        }

        UI_RecyclerView.run {
            layoutManager =LinearLayoutManager(context)
            adapter =greenLandAdapter
            isNestedScrollingEnabled =false
            setHasFixedSize(true)
        }
    }

    private fun refreshData() {
        // The page settings are fixed: only the first page of 10 cases is ever requested.
        val json = JSONObject()
        json.put("communityId", 332)
        json.put("districtId", "")
        json.put("houseTypeId", "")
        json.put("pageIndex", 1)
        json.put("pageSize", 10)
        json.put("searchType", 2)
        json.put("sortId", 0)
        json.put("styleName", "")

        val requestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),json.toString())
        val observable1: Observable<GreenLandBean> =
            RetrofitManager.getInstance().apiService().queryStrategyCaseV2(requestBody)
        val observable2: Observable<ResponseBody> =
            RetrofitManager.getInstance().apiService().themeDetailV2(productId)

        // Case list and theme detail are requested together; each result is handled by its type
        Observable.mergeDelayError(observable1, observable2)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                // The two request results can arrive in either order, so each branch handles only
                // its own type and does not rely on the other having arrived.
                override fun onSuccess(model: Any) {
                    if (model is GreenLandBean) {
                        if (model.Code == 200) {
                            // Clearing before adding replaces the shown cases instead of appending
                            // to them.
                            greenLandList.clear()
                            greenLandList.addAll(model.Data.List)
                            greenLandAdapter.notifyDataSetChanged()
                        } else {
                            // When Code is not 200, the server message is shown and the current
                            // list is left as it was.
                            ToastUtils.showShort(model.Message)
                        }
                    } else if (model is ResponseBody) {
                        val bean =
                            Gson().fromJson(model.string().trim(), ShopThemeDetailBean::class.java)
                        // The bean is stored before Code is checked, so later clicks pass it on
                        // even when Code is not 200.
                        shopThemeDetailBean =bean
                        if (bean.Code == 200) {
                            UI_ImageCover.run {
                                val params = layoutParams
                                val imageWidth =
                                    if (bean.Data.width == 0) ScreenUtils.getScreenWidth() else bean.Data.width
                                val imageHeight =
                                    if (bean.Data.height == 0) 207.dp2px(this@GreenLandActivity) else bean.Data.height
                                params.width =ScreenUtils.getScreenWidth()
                                // The height keeps the image's aspect ratio at full screen width.
                                // For example, 400/750 × 1080 gives 576 px. Converting to float
                                // first matters, because integer division of 400/750 would give 0.
                                params.height =
                                    (imageHeight.toFloat() / imageWidth * params.width).toInt()
                                layoutParams =params

                                load(bean.Data.image)
                            }
                        }else{
                            ToastUtils.showShort(bean.Message)
                        }
                    }
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }
}
