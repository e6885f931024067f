/*
 * Shows a full-screen page in an embedded web view that is created in code, and lets that page
 * drive native screens through a JavaScript bridge named "android". The starting URL, a 3D URL, a
 * design order id, a space id and a photo id come from the intent; when a page finishes loading,
 * the token, space id and design order id are pushed back into it by calling its JavaScript
 * functions. Bridge calls can open product details, a landscape 3D page or a box case screen,
 * rotate to landscape, post ArDrawRended and close, or create an order that leads to payment. The
 * activity also closes itself when a CaseReplaceSuccessEvent arrives on RxBus.
 */
package com.pelbenor.imapic.ui.web

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.FrameLayout

import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.ConOrderBaen
import com.pelbenor.imapic.bean.SubmitOrderProductBean
import com.pelbenor.imapic.bean.TempBean
import com.pelbenor.imapic.config.ArDrawRended
import com.pelbenor.imapic.config.CaseReplaceSuccessEvent
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.inspiration.CaseReplaceActivity
import com.pelbenor.imapic.ui.my.OrderPayActivity
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_guide_web_view.*

import org.json.JSONObject

class PortraitGuideWebViewActivity : BaseActivity() {
    lateinit var webView: WebView
    lateinit var slowlyProgressBar: SlowlyProgressBar
    /**
     * Address handed to LandscapeGuideWebViewActivity by callCanvas; when it is null or empty that
     * bridge call does nothing.
     */
    var url3D: String? = null
    /**
     * Sent to the page on every load; null and empty both become designOrderId('').
     */
    var designOrderId: String? = ""
    /**
     * Stays -1 when the intent carries no "spaceId", and is then sent to the page as the string
     * '-1'.
     */
    private var spaceId: Int = -1
    /**
     * Zero means no photo was passed, which hides the case replace button.
     */
    var photoId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView so the layout is laid out without the
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_guide_web_view)
        // initView must run first, because initData uses webView and slowlyProgressBar, which are
        // lateinit and would throw if still unset.
        initView()
        initData()
        initEvent()
    }

    private fun initEvent() {
        // Once the case replace flow reports success, this page has no further use and closes
        // itself.
        compositeDisposable.add(RxBus.get().register(CaseReplaceSuccessEvent::class.java,
            object : Consumer<CaseReplaceSuccessEvent> {
                override fun accept(t: CaseReplaceSuccessEvent?) {
                    finish()
                }
            }
        ))
    }

    private fun initView() {
        // The web view is built here rather than in the layout so onDestroy can detach it from
        // UI_BottomLayout before destroying it.
        webView = WebView(this)
        UI_BottomLayout.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        val webSettings = webView.settings
        // Only API 22 and above get this setting, because the check is strictly greater than 21.
        if (Build.VERSION.SDK_INT > 21)
            webSettings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW // always allow mixed content
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true
        webSettings.loadsImagesAutomatically = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // SlowlyProgressBar is given the bar after its max is set to 100, matching the 0 to 100
        // range that onProgressChanged reports.
        UI_ProgressBar.max = 100
        slowlyProgressBar = SlowlyProgressBar(UI_ProgressBar)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initData() {
        val url = intent.getStringExtra("url")
        url3D = intent.getStringExtra("url3D")
        designOrderId = intent.getStringExtra("designOrderId")
        spaceId = intent.getIntExtra("spaceId", -1)
        photoId = intent.getIntExtra("photoId", 0)
        // The host of the starting URL, for example the host part of a https page address, is kept
        // so the token is only sent back to pages on that same host; a null url leaves it null and
        // no token is ever sent.
        val pageHost = if (url == null) null else Uri.parse(url).host
        webView.webViewClient = object : WebViewClient() {
            // 页面开始加载的时候
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                /**
                 * arg1 ：要调用javascript方法名
                 * arg2 ：回调结果
                 */
                webView.post {
                    // This unbraced if guards only the checkToken call; postSpaceId and
                    // designOrderId are sent after every finished page whatever its host.
                    if (pageHost != null && url != null && Uri.parse(url).host == pageHost)
                    // The token from SPUtils is concatenated into a single-quoted JavaScript
                    // string literal and passed to the page's checkToken function.
                    webView.evaluateJavascript("javascript:checkToken('" + SPUtils.getInstance().getString("token") + "')",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(s: String?) {
                                LogUtils.i("JS方法回调" + s)
                            }
                        })
                    webView.evaluateJavascript("javascript:postSpaceId('" + spaceId + "')",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(s: String?) {
                                LogUtils.i("JS方法回调" + s)
                            }
                        })
                    if (designOrderId.isNullOrEmpty()) {
                        webView.evaluateJavascript("javascript:designOrderId('')",
                            object : ValueCallback<String> {
                                override fun onReceiveValue(s: String?) {
                                    LogUtils.i("JS方法回调" + s)
                                }
                            })
                    } else {
                        webView.evaluateJavascript("javascript:designOrderId('" + designOrderId + "')",
                            object : ValueCallback<String> {
                                override fun onReceiveValue(s: String?) {
                                    LogUtils.i("JS方法回调" + s)
                                }
                            })
                    }

                }
                // Hides the progress indicator once loading ends; onProgressChanged shows it again
                // on the next load.
                runOnUiThread { hideProgress() }
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                p0: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Confirming the JsResult releases the page's alert call; returning true marks the
                // alert handled, so its text appears only as a long toast.
                result?.confirm()
                ToastUtils.showLong(message ?: "")
                return true
            }

            // 获取网页加载进度
            override fun onProgressChanged(
                view: WebView?,
                newProgress: Int
            ) {
                super.onProgressChanged(view, newProgress)
                // The bar is made visible again here because hideProgress may have hidden it after
                // the previous page.
                if (UI_ProgressBar.visibility == View.GONE)
                    UI_ProgressBar.visibility = View.VISIBLE
                slowlyProgressBar.onProgressChange(newProgress)
            }
        }
        webView.loadUrl(url)
        // 绑定网页交互JS接口
        webView.addJavascriptInterface(AndroidBridge(), "android")
        // The button that starts case replacement is shown only when a photo id was passed.
        if (photoId != 0)
            UI_StartChange.visibility = View.VISIBLE
        else
            UI_StartChange.visibility = View.GONE
        UI_StartChange.setOnClickListener {
            ActivityUtils.startActivityForResult(
                this@PortraitGuideWebViewActivity,
                Intent().apply {
                    putExtra(
                        "caseId",
                        url.substring(url.lastIndexOf("=") + 1, url.length).toInt()
                    )
                    putExtra("photoId", photoId)
                    setClass(
                        this@PortraitGuideWebViewActivity,
                        CaseReplaceActivity::class.java
                    )
                }, 100
            )
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing and resuming the web view with the activity stops page timers and media while it
        // is in the background.
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            if (webView != null) {
                // The view is removed from its parent before destroy so the layout no longer holds
                // it.
                UI_BottomLayout.removeView(webView)
                webView.destroy()
            }
        } catch (e: Exception) {
            finish()
        }
        slowlyProgressBar.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (webView != null) {
                    // Back first steps through the web view's own history; only when there is none
                    // does the activity handle the key and close.
                    if (webView.canGoBack()) {
                        webView.goBack()
                        return true
                    }
                }
                return super.onKeyDown(keyCode, event)
            }
            else -> return super.onKeyDown(keyCode, event)
        }
    }

    inner class AndroidBridge {
        @JavascriptInterface
        fun pushGoodsDetail(jsonProdectId: String) {
            // Expects a JSON string such as {"productId":12}; a missing key yields 0, while
            // malformed JSON makes the JSONObject constructor throw.
            val productId: Int = JSONObject(jsonProdectId).optInt("productId")
            ActivityUtils.startActivity(Intent().apply {
                setClass(this@PortraitGuideWebViewActivity, ProductDetailsActivity::class.java)
                putExtra("productId", productId)
            })
        }


        @JavascriptInterface
        fun changeLandScape() {
            // Asks the system to rotate this activity to landscape; it stays landscape until
            // something changes requestedOrientation again.
            this@PortraitGuideWebViewActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        @JavascriptInterface
        fun callCanvas() {
            if (!url3D.isNullOrEmpty()) {
                val intent = Intent()
                intent.putExtra("url", url3D)
                intent.setClass(this@PortraitGuideWebViewActivity, LandscapeGuideWebViewActivity::class.java)
                startActivity(intent)
            }
        }

        @JavascriptInterface
        fun callBack() {
            // ArDrawRended is posted before finishing so that subscribers are told this page is
            // closing.
            RxBus.get().post(ArDrawRended())
            this@PortraitGuideWebViewActivity.finish()
        }

        @JavascriptInterface
        fun callPay(json: String) {
            // The page passes the product as a JSON string, and the order is then built and sent
            // by submitOrder.
            submitOrder(json)
        }

        @JavascriptInterface
        fun getPhoto() {
            ActivityUtils.startActivity(LandscapeBoxCaseActivity::class.java)
        }


    }

    private fun submitOrder(jsonProduct: String) {
        // Reads Id, Price, ProductImage, BrandId, BrandName and ProductName; missing keys give 0,
        // NaN or an empty string through the opt getters.
        val json = JSONObject(jsonProduct)
        var productInfo = ArrayList<String>()
        var productInfoz = ArrayList<SubmitOrderProductBean>()
        val submitOrderProductBean = SubmitOrderProductBean()
        submitOrderProductBean.ProductId = json.optInt("Id")
        // Each call orders exactly one unit of one product, and its Parameter list holds just that
        // product's Id.
        submitOrderProductBean.Number = 1
        val ids = ArrayList<Int>()
        ids.add(json.optInt("Id"))
        submitOrderProductBean.Parameter = ids
        submitOrderProductBean.Price = json.optDouble("Price")
        submitOrderProductBean.ProductImage = json.optString("ProductImage")
        submitOrderProductBean.BrandId = json.optString("BrandId")
        submitOrderProductBean.BrandName = json.optString("BrandName")
        submitOrderProductBean.ProductName = json.optString("ProductName")
        productInfoz.add(submitOrderProductBean)

        productInfo.add(Gson().toJson(submitOrderProductBean))
        var tempBean = TempBean()
        // The order is sent with an empty address id.
        tempBean.AddressId = ""
        tempBean.ProductInfo = productInfoz
        // The request runs on the io scheduler and its result is handled on the main thread; the
        // disposable is added to compositeDisposable.
        compositeDisposable.add(RetrofitManager.getInstance().apiService()
                .addOrderGreen(tempBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<ConOrderBaen>() {
                    override fun onComplete() {
                        hideProgress()
                    }

                    override fun onNext(t: ConOrderBaen) {
                        // On success the pay screen receives the returned order ids and amount,
                        // plus a CartId list that holds only the product Id.
                        if (t.success) {
                            val intlist = ArrayList<Int>()
                            intlist.add(json.optInt("Id"))
                            val intent = Intent()
                            intent.putExtra("OrderIds", t.result.orderId as Serializable)
                            intent.putExtra("Amount", t.result.amount)
                            intent.putExtra("CartId", intlist as Serializable)
                            intent.setClass(this@PortraitGuideWebViewActivity, OrderPayActivity::class.java)
                            ActivityUtils.startActivity(intent)
                        } else {
                            // A response that reports failure shows the same network error toast
                            // as a thrown error.
                            ToastUtils.showLong("网络异常")
                        }
                    }

                    // On an error onComplete is not called, so hideProgress does not run on this
                    // path.
                    override fun onError(e: Throwable) {
                        LogUtils.i("addOrder" + e.message)
                        ToastUtils.showLong("网络异常")
                    }

                }))
    }
}
