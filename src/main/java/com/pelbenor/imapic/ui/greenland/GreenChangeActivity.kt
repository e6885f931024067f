/*
 * Shows the replacement case images for a photo, the products of the selected case, a store brand
 * image and a cart badge. On start it reads photo, case and house ids from the intent and sends
 * three requests merged into one stream; each result is recognised by its runtime type and fills
 * its own list, view or counter. Tapping a case marks it as the base, swaps the large image and
 * reloads only the product list for that case. Adding a product raises the local cart count, while
 * onResume and the appointment-success event read the count, or the whole screen, again from the
 * server.
 */
package com.pelbenor.imapic.ui.greenland

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.CaseGreenReplaceAdapter
import com.pelbenor.imapic.adapter.GreenProductListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GreenChangeBean
import com.pelbenor.imapic.bean.GreenProductBean
import com.pelbenor.imapic.config.GreenAppointmentSuccessEvent
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.tools.load
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.ui.web.GreenActionPortraitActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_green_change.*
import okhttp3.ResponseBody
import org.json.JSONObject

/**
 * Screen state lives in the fields below, and the click handlers, network callbacks and launched
 * intents all read and write them, so changing one field's meaning affects every path that touches
 * it.
 */
class GreenChangeActivity : BaseActivity() {

    /**
     * Both adapters are created in initView, which onCreate runs before initData and initEvent, so
     * every network callback that calls notifyDataSetChanged finds them initialised.
     */
    lateinit var caseGreenReplaceAdapter: CaseGreenReplaceAdapter
    lateinit var greenProductListAdapter: GreenProductListAdapter

    /**
     * Number shown on the cart badge; it is overwritten by the server's buyNum and raised by one
     * after each successful add to cart.
     */
    var currentProductCount = 0

    /**
     * Lists handed to the two adapters; they are refilled in place with clear and addAll and then
     * followed by notifyDataSetChanged.
     */
    var dataList = ArrayList<GreenChangeBean.DataReplaceBean>()
    var dataProductList = ArrayList<GreenProductBean.ProsBean>()

    /**
     * Stays null until the replace-pic response arrives, so the gift screen can be opened with a
     * null extra before then.
     */
    var appointmentBean: GreenChangeBean.AppointmentBean? = null
    /**
     * Starts as an empty instance so the gift button has a non-null store to pass before the first
     * response, and is later replaced by the server's store object.
     */
    var storeBean: GreenChangeBean.StoreBean = GreenChangeBean.StoreBean()

    /**
     * All three ids stay -1 when the intent carries no such extra; caseId also changes when the
     * user taps another case.
     */
    var photoId = -1
    var caseId = -1
    var houseId = -1

    /**
     * Only the latest brand image request is kept here, so a reload from the appointment event
     * replaces the earlier target and only that newest one is cleared on destroy.
     */
    private var brandTarget: Target<Bitmap>? = null

    /**
     * Clearing the target before the activity goes away drops the pending brand request so its
     * listener does not touch UI_Business after destruction.
     */
    override fun onDestroy() {
        Glide.with(applicationContext).clear(brandTarget)
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_change)

        initView()
        initData()
        initEvent()
    }

    private fun initView() {

        UI_Back.setOnClickListener {
            finish()
        }

        // Passes the current store and appointment objects, so the values sent depend on whether
        // the replace-pic response has already arrived.
        UI_CaseGetGift.setOnClickListener {

            startActivity(Intent().apply {
                setClass(this@GreenChangeActivity, GreenExperimentActivity::class.java)
                putExtra("storeBean",storeBean)
                putExtra("appointmentBean",appointmentBean)
            })
            overridePendingTransition(R.anim.pop_enter_anim_bottom, R.anim.pop_exit_anim_bottom);

        }

        // Product tab: shows the product list and hides the brand image; the selected title gets
        // the darker #333333 and the other #666666.
        UI_ProductTitle.setOnClickListener {
            UI_ProductTitleLine.visibility = View.VISIBLE
            UI_BusinessTitleLine.visibility = View.INVISIBLE
            UI_ProductTitle.setTextColor(Color.parseColor("#333333"))
            UI_BusinessTitle.setTextColor(Color.parseColor("#666666"))
            UI_ProductListRecyclerView.visibility = View.VISIBLE
            UI_Business.visibility = View.GONE

        }

        // Business tab: the mirror of the product tab, showing the brand image that the Glide
        // listener sizes and fills.
        UI_BusinessTitle.setOnClickListener {
            UI_ProductTitleLine.visibility = View.INVISIBLE
            UI_BusinessTitleLine.visibility = View.VISIBLE
            UI_ProductTitle.setTextColor(Color.parseColor("#666666"))
            UI_BusinessTitle.setTextColor(Color.parseColor("#333333"))
            UI_ProductListRecyclerView.visibility = View.GONE
            UI_Business.visibility = View.VISIBLE

        }

        UI_Cart.setOnClickListener {
            ActivityUtils.startActivity(Intent().apply {
                setClass(this@GreenChangeActivity, ShoppingCartActivity::class.java)
            })
        }

        // Opens the preview with the current ids, so after a case tap it sends the newly chosen
        // caseId rather than the one from the intent.
        UI_ChangePre.setOnClickListener {
            ActivityUtils.startActivity(Intent().apply {
                putExtra("caseId", caseId)
                putExtra("houseId", houseId)
                putExtra("photoId", photoId)
                setClass(this@GreenChangeActivity, GreenActionPortraitActivity::class.java)
            })
        }

        caseGreenReplaceAdapter = CaseGreenReplaceAdapter(this, dataList)
        // Only one case is the base at a time: the tapped position gets is_base 1 and every other
        // item gets 0, the same flag the response handler uses to pick which big image to show.
        caseGreenReplaceAdapter.setOnItemClickListener { _, view_, position ->
            for ((index, item) in caseGreenReplaceAdapter.dataList.withIndex()) {
                if (index == position) {
                    item.is_base = 1

                    // storeBean.caseId is kept equal to caseId so the gift screen receives the
                    // case the user last picked.
                    storeBean.caseId = item.caseId

                    UI_CaseImage.load(item.bigImg)

                    caseId = item.caseId

                    // Only the product list is reloaded for the new case; the case strip, store
                    // and cart count stay as they are.
                    getCaseProductV3Request(caseId)
                } else {
                    item.is_base = 0
                }
                caseGreenReplaceAdapter.notifyDataSetChanged()
            }

        }

        UI_RecyclerView.apply {
            layoutManager = LinearLayoutManager(this@GreenChangeActivity,LinearLayoutManager.HORIZONTAL,false)
            adapter = caseGreenReplaceAdapter
            addItemDecoration(CommonItemDecoration(12.dp2px(this@GreenChangeActivity),0,18.dp2px(this@GreenChangeActivity),18.dp2px(this@GreenChangeActivity),18.dp2px(this@GreenChangeActivity),18.dp2px(this@GreenChangeActivity)))
        }

        greenProductListAdapter = GreenProductListAdapter(this, dataProductList)
        // Child clicks add the product at this position to the cart with quantity 1.
        greenProductListAdapter.setOnItemChildClickListener { _, view, position ->
            var paraIds = ArrayList<String>()
            val paraIdsStr = dataProductList[position].paraIds
            // paraIds becomes a list of parameter ids: "12,15" gives ["12","15"], "12" gives
            // ["12"], and a null or empty string gives an empty list.
            if (!paraIdsStr.isNullOrEmpty()) {
                if (paraIdsStr.contains(",")) {
                    for (item in paraIdsStr.split(",")) {
                        paraIds.add(item)
                    }
                } else {
                    paraIds.add(paraIdsStr!!)
                }
            }

            // The price sent is the discount unless the discount is exactly 0.0, so price 99.0
            // with discount 79.0 sends 79.0, while discount 0.0 sends 99.0.
            RetrofitManager.getInstance()
                    .apiService()
                    .addShoppingcart(
                            ProductId = dataProductList[position].id,
                            Number = 1.toString(),
                            Price = if (dataProductList[position].discount == 0.0)
                                dataProductList[position].price
                            else
                                dataProductList[position].discount,
                            Parameter = paraIds,
                            ProductImage = dataProductList[position].paraImg)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onSuccess(model: ResponseBody) {
                            val reply = JSONObject(model.string())
                            // This endpoint reports failure through a "success" boolean and a
                            // "msg" text, unlike the cart count reply, which uses "code" and
                            // "message".
                            if (!reply.optBoolean("success")) {
                                ToastUtils.showShort(reply.optString("msg"))
                                return
                            }
                            // The count is raised locally instead of being read again, so the
                            // badge shows one more per successful add until onResume fetches
                            // buyNum again.
                            currentProductCount = currentProductCount + 1
                            UI_CurrentCount.visibility = View.VISIBLE
                            UI_CurrentCount.setText(currentProductCount.toString())
                            UI_Cart.setBackgroundResource(R.drawable.icon_green_land_cart)
                            UI_CartPrice.visibility = View.GONE
                            ToastUtils.showShort("添加购物车成功")
                        }

                        override fun onCompleted() {
                        }
                    })
        }
        // A plain item tap opens the product details page for that product's id.
        greenProductListAdapter.setOnItemClickListener { _, view, position ->

            ActivityUtils.startActivity(Intent().apply {
                putExtra("productId", dataProductList[position].id)
                setClass(greenProductListAdapter.context, ProductDetailsActivity::class.java)
            })
        }

        UI_ProductListRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = greenProductListAdapter
            addItemDecoration(CommonItemDecoration(12.dp2px(context),15,18.dp2px(context)))
        }
    }

    /**
     * Reads the ids, then loads the cases, the products and the cart count together; initEvent
     * repeats the same request block when an appointment succeeds.
     */
    private fun initData() {

        photoId = intent.getIntExtra("photoId",-1)
        caseId = intent.getIntExtra("caseId", -1)
        houseId = intent.getIntExtra("houseId", -1)

        // Copies the intent's caseId into the default store object so it is set even if the
        // replace-pic response never arrives.
        storeBean.caseId = caseId

        showProgress()
        // mergeDelayError emits each response as it arrives, in no fixed order, and holds back any
        // error until the other sources have finished, so one failed request does not cut off the
        // other results.
        Observable.mergeDelayError(
            RetrofitManager.getInstance()
                .apiService()
                .getGreenReplacePic(photoId = photoId),
            RetrofitManager.getInstance()
                .apiService()
                .getCaseProductV3(caseId),
            RetrofitManager.getInstance()
                .apiService()
                .getListNum())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<Any>() {
                // The merged stream is typed Any, so each result is dispatched on its runtime
                // type: GreenProductBean fills the products, GreenChangeBean fills cases, store
                // and brand, and ResponseBody carries the cart count.
                override fun onSuccess(model: Any) {
                    if (model is GreenProductBean) {
                        dataProductList.clear()
                        // Only the pros of the first productList entry are shown.
                        dataProductList.addAll(model.data.productList[0].pros)

                        greenProductListAdapter.notifyDataSetChanged()
                    } else if (model is GreenChangeBean) {

                        // Only code 200 updates the screen; any other code shows the server
                        // message and keeps the old data.
                        if (model.code == 200) {
                                dataList.clear()
                                for (item in model.data.data) {
                                dataList.add(item)
                                // Every item with a non-zero is_base loads its big image, so when
                                // several are flagged the last one loaded wins.
                                if (item.is_base != 0) UI_CaseImage.load(item.bigImg)
                            }
                            UI_CaseLocation.text = model.data.store.address

                            caseGreenReplaceAdapter.notifyDataSetChanged()

                            // The store object is replaced by the server's, so caseId must be set
                            // again on the new instance or the gift screen would get the server's
                            // value.
                            storeBean = model.data.store
                            storeBean.caseId = caseId

                            appointmentBean = model.data.appointment

                            // The bitmap is loaded through submit with a listener instead of into
                            // a view, so the listener can size UI_Business from the bitmap's
                            // dimensions before showing it.
                            brandTarget = Glide.with(applicationContext)
                                .asBitmap()
                                .addListener(object : RequestListener<Bitmap> {
                                    // Returning true marks the failure as handled, so nothing else
                                    // is notified and UI_Business keeps whatever it showed before.
                                    override fun onLoadFailed(
                                        e: GlideException?,
                                        model: Any?,
                                        target: Target<Bitmap>?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        return true
                                    }

                                    override fun onResourceReady(
                                        resource: Bitmap?,
                                        model: Any?,
                                        target: Target<Bitmap>?,
                                        dataSource: DataSource?,
                                        isFirstResource: Boolean
                                    ): Boolean {
                                        // Glide calls the listener on the main thread, so the view
                                        // can be resized and filled here directly.
                                        resource?.let {

                                            // A zero dimension falls back to the screen width or
                                            // to 300dp, so the height division below never divides
                                            // by zero.
                                            val imageWidth = if (it.width == 0) ScreenUtils.getScreenWidth() else it.width
                                            val imageHeight = if(it.height == 0) 300.dp2px(applicationContext) else it.height

                                            val widthView = ScreenUtils.getScreenWidth()
                                            // Integer arithmetic keeps the aspect ratio: on a 1080
                                            // px wide screen a 750x500 bitmap gives 1080*500/750 =
                                            // 720 px.
                                            val heightView = (ScreenUtils.getScreenWidth() * (imageHeight)) / imageWidth
                                            // 按屏幕宽度等比缩放
                                            UI_Business.apply {
                                                // Assigning layoutParams back is what makes the view
                                                // request a new layout with the changed size.
                                                val lp = this.layoutParams
                                                lp.width = widthView
                                                lp.height = heightView
                                                this.layoutParams = lp
                                            }
                                            UI_Business.setImageBitmap(it)
                                        }
                                        // Returning true tells Glide the result is handled here,
                                        // so the submitted target is not notified.
                                        return true
                                    }
                                })
                                .load(model.data.brandUrl)
                                .submit()

                        } else {
                            ToastUtils.showShort(model.message)
                        }
                    } else if (model is ResponseBody) {
                        // The cart count reply is parsed by hand: code 200 means "data.buyNum"
                        // holds the number of items in the cart.
                        var jsonBean = JSONObject(model.string())
                        if (jsonBean.optInt("code") == 200) {
                            var dataBean = jsonBean.optJSONObject("data")
                            currentProductCount = dataBean.optInt("buyNum")
                            // A positive count shows the badge and the full cart icon and hides
                            // UI_CartPrice; zero or less hides the badge and shows the empty cart
                            // icon with UI_CartPrice.
                            if (currentProductCount > 0) {
                                UI_CurrentCount.visibility = View.VISIBLE
                                UI_CurrentCount.setText(currentProductCount.toString())
                                UI_Cart.setBackgroundResource(R.drawable.icon_green_land_cart)
                                UI_CartPrice.visibility = View.GONE
                            } else {
                                UI_CurrentCount.visibility = View.GONE
                                UI_CurrentCount.setText("")
                                UI_Cart.setBackgroundResource(R.drawable.icon_green_empty_cart)
                                UI_CartPrice.visibility = View.VISIBLE
                            }

                        } else {
                            ToastUtils.showShort(jsonBean.optString("message"))
                        }
                    }
                }

                // The progress shown before the merged request is hidden here.
                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

    /**
     * Reloads only the product list for the given case; like the merged handler it shows the pros
     * of the first productList entry.
     */
    private fun getCaseProductV3Request(caseId: Int) {
        showProgress()
        RetrofitManager.getInstance()
            .apiService()
            .getCaseProductV3(caseId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<GreenProductBean>() {
                override fun onSuccess(model: GreenProductBean) {
                    dataProductList.clear()
                    dataProductList.addAll(model.data.productList[0].pros)

                    greenProductListAdapter.notifyDataSetChanged()
                }

                override fun onCompleted() {
                    hideProgress()
                }
            })
    }

    /**
     * Runs every time the screen returns to the front, for example back from the cart or product
     * details, so the badge matches the server count; on first start this request goes out next to
     * the getListNum inside initData's merged request.
     */
    override fun onResume() {
        super.onResume()
        RetrofitManager.getInstance()
            .apiService()
            .getListNum()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : HttpObserver<ResponseBody>() {
                override fun onSuccess(model: ResponseBody) {
                    var jsonBean = JSONObject(model.string())
                    if (jsonBean.optInt("code") == 200) {
                        var dataBean = jsonBean.optJSONObject("data")
                        // The server value replaces any count raised locally by earlier adds.
                        currentProductCount = dataBean.optInt("buyNum")
                        if (currentProductCount > 0) {
                            UI_CurrentCount.visibility = View.VISIBLE
                            UI_CurrentCount.setText(currentProductCount.toString())
                            UI_Cart.setBackgroundResource(R.drawable.icon_green_land_cart)
                            UI_CartPrice.visibility = View.GONE
                        } else {
                            UI_CurrentCount.visibility = View.GONE
                            UI_CurrentCount.setText("")
                            UI_Cart.setBackgroundResource(R.drawable.icon_green_empty_cart)
                            UI_CartPrice.visibility = View.VISIBLE
                        }

                    } else {
                        ToastUtils.showShort(jsonBean.optString("message"))
                    }
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * Subscribes to GreenAppointmentSuccessEvent and stores the subscription in the base
     * activity's composite disposable.
     */
    private fun initEvent() {
        getCompositeDisposable().add(RxBus.get().register(GreenAppointmentSuccessEvent::class.java, Consumer {

                showProgress()
                // Repeats initData's three requests with the current field values, so a case
                // picked by tap is the one whose products are reloaded, while the replace pictures
                // still use the original photoId.
                Observable.mergeDelayError(
                    RetrofitManager.getInstance()
                        .apiService()
                        .getGreenReplacePic(photoId = photoId),
                    RetrofitManager.getInstance()
                        .apiService()
                        .getCaseProductV3(caseId),
                    RetrofitManager.getInstance()
                        .apiService()
                        .getListNum())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<Any>() {
                        // Handles results exactly as initData does: dispatch on runtime type,
                        // refill the lists, replace storeBean and appointmentBean, and update the
                        // cart badge.
                        override fun onSuccess(model: Any) {
                            if (model is GreenProductBean) {
                                dataProductList.clear()
                                dataProductList.addAll(model.data.productList[0].pros)

                                greenProductListAdapter.notifyDataSetChanged()
                            } else if (model is GreenChangeBean) {

                                if (model.code == 200) {
                                    dataList.clear()
                                    for (item in model.data.data) {
                                        dataList.add(item)
                                        if (item.is_base != 0) UI_CaseImage.load(item.bigImg)
                                    }
                                    UI_CaseLocation.text = model.data.store.address

                                    caseGreenReplaceAdapter.notifyDataSetChanged()

                                    storeBean = model.data.store
                                    // As in initData, the replaced store object gets the current
                                    // caseId again.
                                    storeBean.caseId = caseId

                                    appointmentBean = model.data.appointment

                                    // The new brand request overwrites brandTarget, so onDestroy
                                    // clears only the request started last.
                                    brandTarget = Glide.with(applicationContext)
                                        .asBitmap()
                                        .addListener(object : RequestListener<Bitmap> {
                                            override fun onLoadFailed(
                                                e: GlideException?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                return true
                                            }

                                            override fun onResourceReady(
                                                resource: Bitmap?,
                                                model: Any?,
                                                target: Target<Bitmap>?,
                                                dataSource: DataSource?,
                                                isFirstResource: Boolean
                                            ): Boolean {
                                                resource?.let {

                                                    val imageWidth = if (it.width == 0) ScreenUtils.getScreenWidth() else it.width
                                                    val imageHeight = if(it.height == 0) 300.dp2px(applicationContext) else it.height

                                                    val widthView = ScreenUtils.getScreenWidth()
                                                    val heightView = (ScreenUtils.getScreenWidth() * (imageHeight)) / imageWidth
                                                    // 按屏幕宽度等比缩放
                                                    UI_Business.apply {
                                                        val lp = this.layoutParams
                                                        lp.width = widthView
                                                        lp.height = heightView
                                                        this.layoutParams = lp
                                                    }
                                                    UI_Business.setImageBitmap(it)
                                                }
                                                return true
                                            }
                                        })
                                        .load(model.data.brandUrl)
                                        .submit();
                                } else {
                                    ToastUtils.showShort(model.message)
                                }
                            } else if (model is ResponseBody) {
                                var jsonBean = JSONObject(model.string())
                                if (jsonBean.optInt("code") == 200) {
                                    var dataBean = jsonBean.optJSONObject("data")
                                    currentProductCount = dataBean.optInt("buyNum")
                                    if (currentProductCount > 0) {
                                        UI_CurrentCount.visibility = View.VISIBLE
                                        UI_CurrentCount.setText(currentProductCount.toString())
                                        UI_Cart.setBackgroundResource(R.drawable.icon_green_land_cart)
                                        UI_CartPrice.visibility = View.GONE
                                    } else {
                                        UI_CurrentCount.visibility = View.GONE
                                        UI_CurrentCount.setText("")
                                        UI_Cart.setBackgroundResource(R.drawable.icon_green_empty_cart)
                                        UI_CartPrice.visibility = View.VISIBLE
                                    }

                                } else {
                                    ToastUtils.showShort(jsonBean.optString("message"))
                                }
                            }
                        }

                        // The progress shown when the event arrived is hidden here.
                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            }))
    }
}
