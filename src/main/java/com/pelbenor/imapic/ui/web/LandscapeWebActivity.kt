/*
 * Hosts a full-screen Tencent X5 WebView that loads the "url" extra and lets the page call native
 * actions through a JavaScript bridge named AndroidMethod. initData stores the lowercase host of
 * the start URL and of SHARE_CASE_HTML in tokenOrigins. onPageStarted keeps pageUrl current, and
 * both the bridge callback and the token hand-off after each page load act only when the current
 * page's origin is in that set. A "skipStyleSelect" bridge call saves the space fields and opens
 * PhotoLenovoActivity. onActivityResult then asks the server for a case ID for the chosen style
 * and loads the SHARE_CASE_HTML page with it.
 */
package com.pelbenor.imapic.ui.web

import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.bean.SBBean
import com.pelbenor.imapic.config.SHARE_CASE_HTML
import com.pelbenor.imapic.network.HttpObserver
import com.pelbenor.imapic.network.RetrofitManager
import com.pelbenor.imapic.ui.boxdesign.ARScanHouseActivity
import com.pelbenor.imapic.ui.boxdesign.LandscapeBoxCaseActivity
import com.pelbenor.imapic.ui.boxdesign.PhotoLenovoActivity
import com.pelbenor.imapic.ui.popup.ShareDiaLog
import com.pelbenor.imapic.ui.store.ProductDetailsActivity
import com.pelbenor.imapic.utils.saveBase64Image
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.google.gson.Gson
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.umeng.analytics.MobclickAgent
import com.umeng.socialize.UMShareAPI
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.Locale

class LandscapeWebActivity : BaseActivity() {
    /**
     * Request code sent with the style picker and matched in onActivityResult.
     */
    private val REQUEST_CODE_SELECT_STYLE = 1
    lateinit var javaScriptInterface: JavaScriptInterface
    lateinit var webView: WebView
    lateinit var slowlyProgressBar: SlowlyProgressBar
    /**
     * Set only by the "skipStyleSelect" bridge call and read in onActivityResult for the server
     * request and the share-page query string; they stay empty strings until the page makes that
     * call.
     */
    var spaceId: String = "";
    var shapeId: String = ""
    var spaceSize: String = ""

    /**
     * Optional intent extras; only when both are non-null is checkTokenWithUserIDWithCaseID sent
     * after a page loads.
     */
    private var userID: String? = null
    private var caseID: String? = null

    /**
     * Lowercase hosts filled in initData; matching ignores scheme, port and path, so any page on a
     * listed host passes the bridge check.
     */
    private val tokenOrigins = HashSet<String>()
    /** The page last started in the WebView; the bridge obeys only pages from tokenOrigins. */
    @Volatile private var pageUrl: String? = null

    /**
     * Returns the lowercase host, or the scheme when the URI has no host (a URI like "about:blank"
     * yields "about"), and null for null or empty input.
     */
    private fun originOf(pageUrl: String?): String? {
        if (pageUrl.isNullOrEmpty()) return null
        val uri = Uri.parse(pageUrl)
        return uri.host?.toLowerCase(Locale.ROOT) ?: uri.scheme?.toLowerCase(Locale.ROOT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fullscreen flag is set before setContentView so the layout is inflated without the
        // status bar.
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_landscape_web)
        // initView must run first because initData uses webView, javaScriptInterface and
        // slowlyProgressBar, which are lateinit and set there.
        initView()
        initData()
    }

    private fun initView() {
        // The WebView is built in code and placed in UI_BottomLayout; onDestroy removes it from
        // that same container before destroying it.
        webView = WebView(this)

        intent?.let { intent ->
            userID = intent.getStringExtra("userID")
            caseID = intent.getStringExtra("caseID")
        }

        findViewById<FrameLayout>(R.id.UI_BottomLayout)
                .addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        val settings = webView.settings

        // Mixed content is allowed only from API 22 upward, because the test is strictly greater
        // than 21.
        if (Build.VERSION.SDK_INT > 21) {
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        settings.javaScriptEnabled = true
        settings.blockNetworkImage = false
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true);//设置webview是否支持缩放
        settings.builtInZoomControls = true;//设置是否使用webview提供的方法进行缩放
        settings.displayZoomControls = true//是否显示缩放按钮
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        javaScriptInterface = JavaScriptInterface()
        // Some branches switch to the UI thread with runOnUiThread, while others start activities
        // or call finish directly; method names not listed fall through the when with no effect.
        javaScriptInterface.setmJavaScriptInterfaceCallBack(object : JavaScriptInterface.JavaScriptInterfaceCallBack {
            override fun onCallBack(methodName: String?, map: HashMap<String, Any>?) {
                // Before the first onPageStarted sets pageUrl, the start URL extra is used, so
                // calls from a page whose host is not in tokenOrigins are dropped.
                val pageOrigin = originOf(pageUrl ?: intent.getStringExtra("url"))
                if (pageOrigin == null || !tokenOrigins.contains(pageOrigin)) {
                    return
                }
                when (methodName) {
                    //产品详情
                    "productDetails" -> {
                        runOnUiThread {
                            var i = Intent()
                            i.setClass(this@LandscapeWebActivity, ProductDetailsActivity::class.java)
                            // productId arrives as a string and is parsed to Int on the UI thread;
                            // a missing key or non-numeric text throws at this point.
                            i.putExtra("productId", (map?.get("productId") as String).toInt())
                            ActivityUtils.startActivity(i)
                        }
                    }
                    //跳转设计素材库
                    "skipBoxCase" -> {
                        ActivityUtils.startActivity(LandscapeBoxCaseActivity::class.java)
                    }
                    //转身
                    "back" -> {
                        finish()
                    }
                    "shareCase" -> {
                        runOnUiThread {
                            ShareDiaLog.createBuilder(this@LandscapeWebActivity)
                            .setUrl(map?.get("pelbenor") as String).setTitle(map?.get("title") as String)
                            .setContext("")
                            .showAllowingStateLoss()
                        }

                    }
                    "saveImage" -> {
                        // The base64 payload is read on the calling thread and decoded and saved
                        // by saveBase64Image on the UI thread.
                        val base64Image: String = map?.get("base64Image") as String
                        runOnUiThread {
                            saveBase64Image(base64Image, this@LandscapeWebActivity)
                        }
                    }
                    "screenOrientationPortrait" -> {
                        // Locks this activity to portrait at the page's request; nothing here sets
                        // it back.
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                    "designCompleted" -> {
                        LogUtils.i("设计完成 : ${map?.get("id") as String}")
                        finish()
                    }
                    "skipStyleSelect" -> {
                        // Keys begin with capitals and must match exactly; the values are kept for
                        // the server request after the picker returns.
                        spaceId = map?.get("SpaceId") as String
                        shapeId = map?.get("ShapeId") as String
                        spaceSize = map?.get("SpaceSize") as String
                        // The picker's answer comes back through onActivityResult under
                        // REQUEST_CODE_SELECT_STYLE.
                        ActivityUtils.startActivityForResult(this@LandscapeWebActivity, PhotoLenovoActivity::class.java, REQUEST_CODE_SELECT_STYLE)

                    }

                    "startARScanHouseActivity" -> {
                        // The AR scan screen opens only on API 24 or higher; older devices get a
                        // toast instead.
                        if (Build.VERSION.SDK_INT >= 24) {
                            ActivityUtils.startActivity(ARScanHouseActivity::class.java)
                        } else {
                            ToastUtils.showLong("AR功能需要使用Android 7.0(Android N 24) 以上设备")
                        }
                    }
                }
            }
        })
        // The maximum matches WebChromeClient progress values of 0 to 100, and SlowlyProgressBar
        // drives this same view.
        findViewById<ProgressBar>(R.id.UI_ProgressBar).max = 100
        slowlyProgressBar = SlowlyProgressBar(findViewById(R.id.UI_ProgressBar))
    }

    private fun initData() {
        val url = intent.getStringExtra("url")
        // SHARE_CASE_HTML is added as well because onActivityResult loads that page, and its
        // bridge calls and token hand-off must pass the origin check.
        originOf(url)?.let { tokenOrigins.add(it) }
        originOf(SHARE_CASE_HTML)?.let { tokenOrigins.add(it) }

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // pageUrl is updated at the start of every navigation, so the bridge check follows
                // the page actually shown rather than the first URL.
                pageUrl = url
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The origin is taken from the finished URL, and the check plus both
                // evaluateJavascript calls run together in a post on the WebView's thread.
                val pageOrigin = originOf(url)
                webView.post {
                    if (pageOrigin == null || !tokenOrigins.contains(pageOrigin)) {
                        return@post
                    }
                    // Passes the stored token to the page's checkLogin function as a single-quoted
                    // string; the page's return value is only logged.
                    webView.evaluateJavascript("javascript:checkLogin('${SPUtils.getInstance().getString("token")}')") { value ->
                        LogUtils.i("JS方法回调$value")
                    }

                    if (null != userID && null != caseID) {
                        // Sends token, userID and caseID as one JSON string argument;
                        // String.valueOf makes a null token the text "null" rather than failing.
                        webView.evaluateJavascript("javascript:checkTokenWithUserIDWithCaseID('${Gson().toJson(mapOf("token" to java.lang.String.valueOf(SPUtils.getInstance().getString("token")), "userID" to userID, "caseID" to caseID))}')") { value ->
                            LogUtils.i("JS=>checkTokenWithUserIDWithCaseID方法回调$value")
                        }
                    }
                }


                // The progress UI is hidden after every finished page, whatever its origin.
                runOnUiThread {
                    hideProgress()
                }
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            // Alerts are confirmed at once and shown as a long toast, so page script continues
            // without a dialog.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.confirm()
                ToastUtils.showLong(message ?: "")
                return true;
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is made visible again on each progress update if something set it to
                // GONE.
                if (findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility = View.VISIBLE
                }

               slowlyProgressBar.onProgressChange(newProgress)
            }
        }

        LogUtils.i("LandscapeWebActivity: url=>$url");
        webView.loadUrl(url)
        // Exposes javaScriptInterface to page script as the global AndroidMethod.
        webView.addJavascriptInterface(javaScriptInterface, "AndroidMethod")
    }

    override fun onPause() {
        super.onPause()
        // The WebView and the Umeng analytics session are paused and resumed together with the
        // activity.
        webView.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The WebView is detached from its container before destroy; any exception during
            // teardown only calls finish, and the progress helper is still destroyed afterward.
            if (null != webView) {
                val view: FrameLayout = findViewById<FrameLayout>(R.id.UI_BottomLayout)
                view.removeView(webView)
                webView.destroy()
            }
        } catch (e: Exception) {
            finish()
        }
        slowlyProgressBar.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first steps through the WebView history and closes the activity only when there
            // is nothing left to go back to.
            if (webView != null && webView.canGoBack()) {
                webView.goBack()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a result code of 200 for the style request is handled; any other result goes
        // straight to UMShareAPI.
        if (requestCode == REQUEST_CODE_SELECT_STYLE && resultCode == 200) {
            // 选择方案,如果是自由发挥传-1，如果是智能匹配传-2，如果是自定义传具体某个方案的ID
            val styleId: Int? = data?.getIntExtra("StyleId", -1)
            when (styleId) {
                // 自由发挥
                -1 -> {
                    showProgress()
                    // Runs on the io scheduler and delivers on the main thread; the case ID in
                    // model.Data is loaded into SHARE_CASE_HTML together with shapeId and spaceId,
                    // and the progress UI is hidden in onCompleted.
                    RetrofitManager.instance.apiService().getAutoCaseID2(this!!.spaceId, this!!.shapeId, this!!.spaceSize)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<SBBean>() {
                                override fun onSuccess(model: SBBean) {
                                    webView.loadUrl("${SHARE_CASE_HTML}?houseTypeId=" + "${shapeId}&caseId=${model.Data}&spaceId=${spaceId}&smartId=1")
                                }

                                override fun onCompleted() {
                                    hideProgress()
                                }
                            })
                }

                // 智能匹配
                -2 -> {
                }

                else -> {
                    showProgress()
                    // Same request as the -1 branch, with the chosen styleId added; the share page
                    // URL is built the same way.
                    RetrofitManager.instance.apiService().getAutoCaseID2(this!!.spaceId, this!!.shapeId, this!!.spaceSize, styleId)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(object : HttpObserver<SBBean>() {
                                override fun onSuccess(model: SBBean) {
                                    webView.loadUrl("${SHARE_CASE_HTML}?houseTypeId=" + "${shapeId}&caseId=${model.Data}&spaceId=${spaceId}&smartId=1")
                                }

                                override fun onCompleted() {
                                    hideProgress()
                                }
                            })
                }
            }
        }
        // Every activity result, including the style result handled above, is also passed to
        // UMShareAPI so share callbacks can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
