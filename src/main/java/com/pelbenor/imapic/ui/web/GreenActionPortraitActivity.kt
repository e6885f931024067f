/*
 * Shows a case page in a Tencent X5 WebView inside a screen with back, customer chat, change, DIY
 * and cart buttons, plus a bottom popup listing the case's products. onCreate runs initView, then
 * initData, then initEvent, and that order matters: initView creates webView and
 * slowlyProgressBar, which initData then wires up. initData reads the ids from the intent, sets
 * the page and progress callbacks, loads the page, registers a script bridge, and then builds the
 * popup. The popup's init already sees caseId from the intent, and it fetches the product list and
 * cart count as soon as it is built. The cart count is fetched again each time the cart button
 * opens the popup.
 */
package com.pelbenor.imapic.ui.web

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.adapter.GreenProductListAdapter
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.GreenProductBean
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.dp2px
import com.pelbenor.imapic.ui.greenland.GreenChangeActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.ui.store.ShoppingCartActivity
import com.pelbenor.imapic.view.CommonItemDecoration
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.paradigm.botkit.BotKitClient
import com.paradigm.botlib.VisitorInfo
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_green_action_portrait.*

import okhttp3.ResponseBody

import org.json.JSONException
import org.json.JSONObject

/*
* 绿景--竖图
* */
class GreenActionPortraitActivity : BaseActivity() {
    /**
     * All three ids start at -1 and keep it when initData finds no matching intent extra. They are
     * used in the page URL, the change screen's extras and the editor URL.
     */
    var photoId = -1
    var houseId = -1
    var caseId = -1
    /**
     * Both lateinit fields are set in initView. Reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var slowlyProgressBar: SlowlyProgressBar
    lateinit var webView: WebView
    /**
     * Created at the end of initData. onCreate finishes before any click can arrive, so the ?.
     * calls in the button listeners find it set.
     */
    private var greenProductListPopup: GreenProductListPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_green_action_portrait)
        initView()
        initData()
        initEvent()
    }

    private fun initView() {
        // The web view is built in code and added to UI_BottomLayout, filling it. onDestroy
        // detaches and destroys this same instance.
        webView = WebView(this)
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        (UI_BottomLayout as FrameLayout).addView(webView, params)
        webView.settings.apply {
            if (Build.VERSION.SDK_INT >= 21) {
                // From API 21 on, an https page may load http resources. Below 21 this setting is
                // not applied.
                mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
            }
            javaScriptEnabled = true
            blockNetworkImage = false //解决图片不显示
            domStorageEnabled = true
            loadsImagesAutomatically = true //支持自动加载图片
            setSupportZoom(true) // 支持缩放
            builtInZoomControls = true // 设置内置的缩放控件。若为false，则该WebView不可缩放
            displayZoomControls = true // 显示原生的缩放控件
        }

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // A maximum of 100 matches the 0..100 progress values that onProgressChanged hands to
        // slowlyProgressBar.
        UI_ProgressBar.setMax(100)
        slowlyProgressBar = SlowlyProgressBar(UI_ProgressBar)
        //返回
        UI_BackBtn.setOnClickListener {
            finish()
        }
        //首页
        UI_BackHome.setOnClickListener {
        }
        // Starts a fresh cart-count request, then shows the popup at once. The request is
        // asynchronous, so the badge may show the old count until the response arrives.
        UI_BuyCart.setOnClickListener {
            greenProductListPopup?.let {
                it.getListNumRequest()
            }
            showPopProductList()
        }
        UI_Customer.setOnClickListener {
            // Copies the stored user id, name and nickname into the chat client's visitor before
            // the conversation screen opens.
            val visitorInfo = VisitorInfo()
            visitorInfo.userId = SPUtils.getInstance().getString("userId")
            visitorInfo.userName = SPUtils.getInstance().getString("USER_NAME")
            visitorInfo.nickName = SPUtils.getInstance().getString("USER_NICKNAME")
            BotKitClient.getInstance().setVisitor(visitorInfo)
            val intent = Intent()
            intent.setClass(this@GreenActionPortraitActivity, com.pelbenor.imapic.ui.im.ConversationActivity::class.java)
            startActivity(intent)
        }
        UI_Change.setOnClickListener {
            val intent = Intent()
            // The popup is dismissed before the change screen starts, and the three ids are passed
            // on as int extras.
            greenProductListPopup?.dismiss()
            intent.putExtra("photoId", photoId)
            intent.putExtra("caseId", caseId)
            intent.putExtra("houseId", houseId)
            intent.setClass(this@GreenActionPortraitActivity, GreenChangeActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
        UI_Diy.setOnClickListener {
            val intent = Intent()
            greenProductListPopup?.dismiss()
            // With houseId 7 and caseId 42 the URL becomes BASE_URL +
            // "ios3/case/editor.html?houseTypeId=7&caseId=42", opened in
            // LandscapeGuideWebViewActivity.
            intent.putExtra("url", BASE_URL + "ios3/case/editor.html?houseTypeId=" + houseId + "&caseId=" + caseId)
            intent.setClass(this@GreenActionPortraitActivity, LandscapeGuideWebViewActivity::class.java)
            ActivityUtils.startActivity(intent)
        }
    }

    private fun initData() {
        // Missing extras leave -1 in each id, and that -1 then appears in the URLs built from
        // them.
        caseId = intent.getIntExtra("caseId", -1)
        houseId = intent.getIntExtra("houseId", -1)
        photoId = intent.getIntExtra("photoId", -1)
        // For caseId 42 this gives BASE_URL + "pana?caseId=42&show=3".
        val URL = BASE_URL + "pana?caseId=" + caseId + "&show=3"
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(p0: WebView?, p1: String?, p2: Bitmap?) {
                super.onPageStarted(p0, p1, p2)
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(p0: WebView?, p1: String?) {
                // Runs after this callback returns. For pages under BASE_URL it hands the saved
                // token to the page's checkToken function, and the result is only logged.
                if (p1 != null && p1.startsWith(BASE_URL)) {
                    webView.post {
                        webView.evaluateJavascript("javascript:checkToken('" + SPUtils.getInstance().getString("token") + "')", object : ValueCallback<String> {
                            override fun onReceiveValue(value: String?) {
                                LogUtils.i("JS方法回调$value")
                            }
                        })
                    }
                }
                // Runs for every finished load, including pages outside BASE_URL. runOnUiThread
                // runs the block at once when already on the main thread; otherwise it posts it.
                runOnUiThread {
                    hideProgress()
                }
                super.onPageFinished(p0, p1)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Confirms the script's alert right away so the page is not left waiting, and shows
            // the text as a long toast instead of a dialog. Returning true marks the alert as
            // handled. A null message gives an empty toast.
            override fun onJsAlert(p0: WebView?, p1: String?, p2: String?, p3: JsResult?): Boolean {
                p3?.let {
                    it.confirm()
                }
                ToastUtils.showLong(p2?:"")
                return true
            }
            override fun onProgressChanged(p0: WebView?, p1: Int) {
                super.onProgressChanged(p0, p1)
                // The bar is made visible again if it was gone before the progress value is passed
                // on.
                if (UI_ProgressBar.visibility == View.GONE) UI_ProgressBar.visibility = View.VISIBLE
                slowlyProgressBar.onProgressChange(p1)

            }
        }

        // The page is loaded first, then the bridge is exposed to page scripts under the name
        // "android", and finally the popup is built, which starts its requests.
        webView.loadUrl(URL)
        webView.addJavascriptInterface(AndroidBridge(), "android")
        greenProductListPopup = GreenProductListPopup(this)
    }

    private fun initEvent() {

    }

    override fun onDestroy() {
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }


    /**
     * Shows the popup at the bottom of UI_productDetailsRoot and dims the activity window to alpha
     * 0.7. The dismiss listener, replaced on every call, sets alpha back to 1.
     */
    private fun showPopProductList() {
        greenProductListPopup?.let { its ->
            its.showAtLocation(UI_productDetailsRoot as RelativeLayout, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
            val lp = window.attributes
            lp.alpha = 0.7f
            window.attributes = lp
            its.setOnDismissListener(object : PopupWindow.OnDismissListener {
                //在dismiss中恢复透明度
                override fun onDismiss() {
                    val lp = window.attributes
                    lp.alpha = 1f
                    window.attributes = lp
                }
            })
        }
    }

    inner class AndroidBridge {

        @JavascriptInterface
        @Throws(JSONException::class)
        fun pushGoodsDetail(jsonProdectId: String) {
            // The argument must be a JSON object string, or a JSONException is thrown. For
            // '{"productId":15}' this opens the details screen for 15, and a missing productId
            // gives 0 through optInt.
            val json = JSONObject(jsonProdectId)
            val productId = json.optInt("productId")
            val intent = Intent()
            intent.setClass(this@GreenActionPortraitActivity, ProductDetailsActivity::class.java)
            intent.putExtra("productId", productId)
            ActivityUtils.startActivity(intent)
        }
    }

    /**
     * The popup content is inflated from pop_green_product_list, holding a product list and a cart
     * button with a badge and a price label.
     */
    inner class GreenProductListPopup(var context: Context) : PopupWindow() {
        lateinit var rootView: View
        /**
         * The adapter holds this same list. It is cleared and refilled in place, followed by
         * notifyDataSetChanged.
         */
        var dataList = arrayListOf<GreenProductBean.ProsBean>()
        lateinit var greenProductListAdapter: GreenProductListAdapter
        /**
         * currentProductCount is overwritten by the server's buyNum and goes up by one on each
         * successful add. currentProductTotalPrice only grows on adds and is never read here.
         */
        var currentProductCount = 0
        var currentProductTotalPrice = 0.0
        init {
            rootView = LayoutInflater.from(context).inflate(R.layout.pop_green_product_list, null)
            greenProductListAdapter = GreenProductListAdapter(context, dataList).apply {
                //加入购物车
                setOnItemChildClickListener { baseAdapter, view, position ->
                    val paraIds = ArrayList<String>()
                    // "3,5" becomes ["3","5"], "3" becomes ["3"], and a null or empty value sends
                    // an empty list.
                    if (!dataList[position].paraIds.isNullOrEmpty()) {
                        if (dataList[position].paraIds.contains(",")) {
                            for (item in dataList[position].paraIds.split(",")) {
                                paraIds.add(item)
                            }
                        } else {
                            paraIds.add(dataList[position].paraIds)
                        }
                    }
                    // Adds quantity "1". The price sent is the discount unless the discount is
                    // exactly 0.0: price 100 with discount 80 sends 80, and price 100 with
                    // discount 0 sends 100.
                    RetrofitManager.getInstance().apiService().addShoppingcart(dataList[position].id, 1.toString(), if (dataList[position].discount == 0.0) dataList[position].price else dataList[position].discount, paraIds, dataList[position].paraImg).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(object : HttpObserver<ResponseBody>() {
                                override fun onCompleted() {
                                }
                                override fun onSuccess(model: ResponseBody) {
                                    val jsonBean = JSONObject(model.string())
                                    // This response is checked with "success" and "msg", unlike
                                    // the "code" and "message" keys read by the count requests. On
                                    // failure the count and badge stay as they were.
                                    if (!jsonBean.optBoolean("success")) {
                                        ToastUtils.showShort(jsonBean.optString("msg"))
                                        return
                                    }
                                    // A successful add updates the count, the total and the badge
                                    // locally, without another count request.
                                    currentProductCount += 1
                                    currentProductTotalPrice += if (dataList[position].discount == 0.0) dataList[position].price else dataList[position].discount
                                    rootView.findViewById<TextView>(R.id.UI_TvBadge).apply {
                                        visibility = View.VISIBLE
                                        text = currentProductCount.toString()
                                    }
                                    rootView.findViewById<ImageView>(R.id.UI_GoCart).setBackgroundResource(R.drawable.icon_green_land_cart)
                                    rootView.findViewById<TextView>(R.id.UI_CartPrice).visibility = View.GONE

                                    ToastUtils.showShort("添加购物车成功")
                                }
                            })
                }

                setOnItemClickListener { baseAdapter, view, position ->
                    val intent = Intent()
                    // Tapping a row dismisses the popup and opens that product's details by its
                    // id.
                    this@GreenProductListPopup.dismiss()
                    intent.putExtra("productId", dataList[position].id)
                    intent.setClass(context, ProductDetailsActivity::class.java)
                    ("" as CharSequence).isEmpty()
                    ActivityUtils.startActivity(intent)
                }

            }
            rootView.findViewById<RecyclerView>(R.id.UI_ProductList).apply {
                layoutManager = LinearLayoutManager(context)
                adapter = greenProductListAdapter
                // 12dp and 18dp are converted to pixels. The 15 is passed to CommonItemDecoration
                // unchanged.
                val space1 =  dp2px(12, context)
                val space2 =  dp2px(18, context)
                addItemDecoration(CommonItemDecoration(space1, 15, space2))
            }
            rootView.findViewById<ImageView>(R.id.UI_GoCart).setOnClickListener {
                val intent = Intent()
                intent.setClass(context, ShoppingCartActivity::class.java)
                ActivityUtils.startActivity(intent)
            }
            // caseId here is the value initData read from the intent, because the popup is built
            // at the end of initData.
            val getCaseProductV3Request = RetrofitManager.getInstance().apiService().getCaseProductV3(caseId)
            val getListNumRequest = RetrofitManager.getInstance().apiService().getListNum()
            // mergeDelayError runs both requests and sends each result to onSuccess separately, in
            // whichever order they finish. An error from one does not cut off the other's result;
            // it is delivered after both finish.
            Observable.mergeDelayError(getCaseProductV3Request, getListNumRequest).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<Any>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: Any) {
                            // The two results are told apart by type: the product request yields
                            // GreenProductBean and the count request yields a raw ResponseBody.
                            if (model is GreenProductBean) {
                                if (model.code == 200) {
                                    dataList.clear()
                                    // Only the first product group's items are listed. If there
                                    // are no groups, the list stays empty.
                                    model.data.productList.firstOrNull()?.let { dataList.addAll(it.pros) }
                                    greenProductListAdapter.notifyDataSetChanged()
                                    // The buyer label is only written when buyNum is above 0;
                                    // otherwise it keeps its layout text.
                                    if (model.data.buyNum > 0) {
                                        UI_CurrentBuyPerson.text = "购买人数: " + model.data.buyNum.toString()
                                    }
                                } else {
                                    ToastUtils.showShort(model.message)
                                }
                            } else if (model is ResponseBody) {
                                val jsonBean = JSONObject(model.string())
                                if (jsonBean.optInt("code") == 200) {
                                    //返回成功
                                    val dataBean = jsonBean.optJSONObject("data")
                                    currentProductCount = dataBean.optInt("buyNum")
                                    // A count above 0 shows the badge with that number and the
                                    // full-cart icon and hides the price label. 0 or less hides
                                    // and clears the badge, shows the empty-cart icon and shows
                                    // the price label. getListNumRequest repeats this logic, so
                                    // any change must be made in both places.
                                    if (currentProductCount > 0) {
                                        rootView.findViewById<TextView>(R.id.UI_TvBadge).apply {
                                            visibility = View.VISIBLE
                                            text = currentProductCount.toString()
                                        }
                                        rootView.findViewById<ImageView>(R.id.UI_GoCart).setBackgroundResource(R.drawable.icon_green_land_cart)
                                        rootView.findViewById<TextView>(R.id.UI_CartPrice).visibility = View.GONE
                                    } else {
                                        rootView.findViewById<TextView>(R.id.UI_TvBadge).apply {
                                            visibility = View.GONE
                                            text = ""
                                        }
                                        rootView.findViewById<ImageView>(R.id.UI_GoCart).setBackgroundResource(R.drawable.icon_green_empty_cart)
                                        rootView.findViewById<TextView>(R.id.UI_CartPrice).visibility = View.VISIBLE
                                    }
                                } else {
                                    ToastUtils.showShort(jsonBean.optString("message"))
                                }
                            }
                        }
                    })
            contentView = rootView
            // The popup is 370dp tall and full width. It is focusable with a background set, so it
            // receives key events and the back key closes it.
            height = SizeUtils.dp2px(370.0f)
            width = ViewGroup.LayoutParams.MATCH_PARENT
            isFocusable = true
            val dw = ColorDrawable(-0x50000000)
            setBackgroundDrawable(dw)
            animationStyle = R.style.take_photo_anim
        }

        /**
         * Called by the cart button before the popup is shown. It calls showProgress before
         * requesting and hideProgress in onCompleted, and refreshes currentProductCount and the
         * badge the same way the init request does.
         */
        fun getListNumRequest() {
            showProgress()
            RetrofitManager.getInstance().apiService().getListNum()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : HttpObserver<ResponseBody>() {
                        override fun onCompleted() {
                            hideProgress()
                        }

                        override fun onSuccess(model: ResponseBody) {
                            val jsonBean = JSONObject(model.string())
                            if (jsonBean.optInt("code") == 200) {
                                //返回成功
                                val dataBean = jsonBean.optJSONObject("data")
                                currentProductCount = dataBean.optInt("buyNum")
                                if (currentProductCount > 0) {
                                    rootView.findViewById<TextView>(R.id.UI_TvBadge).apply {
                                        visibility = View.VISIBLE
                                        text = currentProductCount.toString()
                                    }
                                    rootView.findViewById<ImageView>(R.id.UI_GoCart).setBackgroundResource(R.drawable.icon_green_land_cart)
                                    rootView.findViewById<TextView>(R.id.UI_CartPrice).visibility = View.GONE
                                } else {
                                    rootView.findViewById<TextView>(R.id.UI_TvBadge).apply {
                                        visibility = View.GONE
                                        text = ""
                                    }
                                    rootView.findViewById<ImageView>(R.id.UI_GoCart).setBackgroundResource(R.drawable.icon_green_empty_cart)
                                    rootView.findViewById<TextView>(R.id.UI_CartPrice).visibility = View.VISIBLE
                                }
                            } else {
                                ToastUtils.showShort(jsonBean.optString("message"))
                            }
                        }
                    })
        }
    }

}
