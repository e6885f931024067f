/*
 * Shows a web page in portrait inside a Tencent X5 WebView, loading the address from the Intent's
 * "url" extra and exposing a JavaScript bridge named AndroidMethod. Page calls arrive through
 * JavaScriptInterface's callback as a method name plus a map, and are acted on only when the
 * current page's host equals the starting URL's host or the host of SHARE_CASE_HTML. After a page
 * on such a host finishes loading, the saved token is pushed into page functions. A result from
 * the style-selection screen triggers a case-ID request whose answer reloads the WebView. initView
 * must run before initData, because initData uses the WebView, bridge and progress bar built
 * there.
 */
package com.pelbenor.imapic.ui.web

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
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
import com.pelbenor.imapic.ui.boxdesign.PhotoLenovoActivity
import com.pelbenor.imapic.ui.my.MyBoxCaseActivity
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
import kotlin.collections.mapOf

/**
 * 竖屏WebView
 */
class PortraitWebActivity : BaseActivity() {
    /**
     * 样式选择返回码
     */
    private val REQUEST_CODE_SELECT_STYLE = 1
    /**
     * Built in code in initView rather than inflated, and added to UI_BottomLayout. onDestroy
     * removes it from that layout before destroying it.
     */
    lateinit var webView: WebView
    lateinit var slowlyProgressBar: SlowlyProgressBar
    /**
     * Read from the Intent extras; checkTokenWithUserIDWithCaseID is called only when both userID
     * and caseID are non-null.
     */
    private var userID: String? = null
    private var caseID: String? = null
    /**
     * Filled by the skipStyleSelect bridge call and read back in onActivityResult for the case-ID
     * request and the reload query. These stay empty strings if the page never calls
     * skipStyleSelect.
     */
    var spaceId: String = ""
    var shapeId: String = ""
    var spaceSize: String = ""
    lateinit var javaScriptInterface: JavaScriptInterface
    @Volatile private var pageUrl: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portrait_web)
        initView()
        initData()
    }

    //初始化视图
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        webView = WebView(this)
        if (null != intent) {
            userID = intent.getStringExtra("userID")
            caseID = intent.getStringExtra("caseID")
        }
        findViewById<FrameLayout>(R.id.UI_BottomLayout).addView(webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT))
        val settings = webView.settings
        // The check is strictly greater than LOLLIPOP, so mixed-content mode is set only from API
        // 22 up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE //https页面不运行http脚本，http图片仍可显示
        }
        settings.javaScriptEnabled = true //允许使用js
        settings.blockNetworkImage = false//解决图片不显示
        settings.domStorageEnabled = true//开启DOM/LocalStorage
        settings.loadsImagesAutomatically = true //支持自动加载图片
        settings.setSupportZoom(true) //支持缩放
        settings.builtInZoomControls = true // 设置支持缩放
        settings.displayZoomControls = true//配置缩放控制
        //硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val jsi = JavaScriptInterface()
        jsi.setmJavaScriptInterfaceCallBack(object : JavaScriptInterface.JavaScriptInterfaceCallBack {
            override fun onCallBack(MethodName: String?, map: HashMap<String, Any>) {
                // Before onPageStarted has set pageUrl, this falls back to the Intent's url. A
                // call from a page whose host matches neither allowed host is silently dropped.
                if (!isTrustedUrl(pageUrl ?: intent.getStringExtra("url"))) return
                when (MethodName) {
                //设计完成
                    "designCompleted" -> {
                        // A missing or non-String "id" throws a cast exception here, before finish
                        // is reached.
                        LogUtils.i("设计完成 : ${map["id"] as String}")
                        this@PortraitWebActivity.finish()
                    }
                //分享案例
                    "shareCase" -> runOnUiThread {
                        val builder = ShareDiaLog.createBuilder(this@PortraitWebActivity)
                        // The share link is taken from the "pelbenor" key. All four values are
                        // cast to String, so a missing key throws.
                        builder.setUrl(map["pelbenor"] as String)
                                .setTitle(map["title"] as String)
                                .setContext(map["desc"] as String)
                                .setImageUrl_2(map["imgUrl"] as String)
                                .showAllowingStateLoss()
                    }
                //分享案例保存的地方
                    "skipBoxCase" ->{
                        ActivityUtils.startActivity(MyBoxCaseActivity::class.java)
                    }
                    "back" ->{
                        this@PortraitWebActivity.finish()
                    }
                    "saveImage" ->{
                        // The cast happens on the callback thread; only the saving itself is
                        // posted to the UI thread.
                        val base64Image =map["base64Image"] as String
                        runOnUiThread {
                           saveBase64Image(base64Image, this@PortraitWebActivity)
                        }
                    }
                //和JS一起传PM数据，设置PM风格
                    "skipStyleSelect" ->{
                        // These must be stored before the style screen starts, because its result
                        // arrives later in onActivityResult and needs them.
                        spaceId = map["SpaceId"] as String
                        shapeId = map["ShapeId"] as String
                        spaceSize = map["SpaceSize"] as String
                        ActivityUtils.startActivityForResult(
                                this@PortraitWebActivity,
                                PhotoLenovoActivity::class.java,
                                REQUEST_CODE_SELECT_STYLE)
                    }
                    "productDetails" ->{
                      runOnUiThread {
                          val intent = Intent()
                          intent.setClass(this@PortraitWebActivity, ProductDetailsActivity::class.java)
                          // productId arrives as a string and is parsed with Integer.parseInt, so
                          // a non-numeric value throws NumberFormatException.
                          intent.putExtra("productId",Integer.parseInt(map["productId"] as String))
                          ActivityUtils.startActivity(intent)
                      }
                    }
                    "startARScanHouseActivity" -> {
                        // The AR screen opens only from API 24 (N); older devices get a toast
                        // instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            ActivityUtils.startActivity(ARScanHouseActivity::class.java)
                        } else ToastUtils.showLong("AR功能需要使用Android 7.0(Android N 24) 以上设备")
                    }
                }
            }
        })
        javaScriptInterface = jsi
        // A max of 100 matches the 0–100 scale that onProgressChanged reports.
        findViewById<ProgressBar>(R.id.UI_ProgressBar).max = 100
        slowlyProgressBar = SlowlyProgressBar(findViewById<ProgressBar>(R.id.UI_ProgressBar))
    }

    private fun isTrustedUrl(pageUrl: String?): Boolean {
        // Returns false for a null URL or one without a host. Only hosts are compared, so scheme,
        // port and path are ignored: same host with a different path passes. If the Intent has no
        // url, parsing "" gives a null host, and only the SHARE_CASE_HTML host can match.
        val host = Uri.parse(pageUrl ?: return false).host ?: return false
        return host == Uri.parse(intent.getStringExtra("url") ?: "").host || host == Uri.parse(SHARE_CASE_HTML).host
    }

    private fun initData() {
        val url = intent.getStringExtra("url")
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Records the address being navigated to, so the bridge check follows navigations
                // away from the first page.
                pageUrl = url
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Posted to the WebView's queue. The check uses this event's url argument, not
                // pageUrl.
                webView.post {
                    if (!isTrustedUrl(url)) return@post
                    //插入JS代码
                    webView.evaluateJavascript("javascript:checkLogin('${SPUtils.getInstance().getString("token")}')") { value -> LogUtils.i("JS=>checkLogin方法回调$value") }
                    //插入JS代码
                    if (null != userID && null != caseID) {
                        // For example, token t, userID u and caseID c become the JSON
                        // {"token":"t","userID":"u","caseID":"c"}, which Gson builds and the page
                        // receives as a single-quoted string.
                        val map = mapOf(
                                "token" to "${SPUtils.getInstance().getString("token")}",
                                "userID" to userID,
                                "caseID" to caseID)
                        val gson = Gson()
                        val json = gson.toJson(map)
                        webView.evaluateJavascript("javascript:checkTokenWithUserIDWithCaseID('$json')") { value -> LogUtils.i("JS=>checkTokenWithUserIDWithCaseID方法回调$value") }
                    }
                }
                // The progress indicator is hidden whether or not the host check passed.
                runOnUiThread { hideProgress() }
                super.onPageFinished(view, url)
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            //url:请求的url
            //message：显示内容
            //result：数据的输出结果。调用confirm方法继承输入作为输出。
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                // Confirming lets the page's alert() return at once; the message is shown as a
                // toast, and returning true tells the WebView no dialog is needed.
                result?.confirm()
                ToastUtils.showLong(message ?: "")
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is made visible again each time progress is reported, in case an earlier
                // load left it hidden.
                if (findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility = View.VISIBLE
                }
                (slowlyProgressBar.onProgressChange(newProgress))
            }
        }
        LogUtils.i("PortraitWebActivity: url=>$url")
        // Registered before loadUrl so the first page can already reach AndroidMethod.
        webView.addJavascriptInterface(javaScriptInterface, "AndroidMethod")
        webView.loadUrl(url)
    }

    override fun onPause() {
        super.onPause()
        // Pauses the WebView's work and Umeng session tracking together with the activity;
        // onResume resumes both.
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
            // The WebView is detached before destroy. Any exception only leads to finish, and the
            // progress bar is still destroyed after.
            if (null != webView) {
                findViewById<FrameLayout>(R.id.UI_BottomLayout).removeView(webView)
                webView.destroy()
            }
        } catch (e: Exception) {
            finish()
        }
        slowlyProgressBar.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back steps through WebView history first; only when there is no history does default
        // back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a style-selection result with resultCode 200 is handled. StyleId -1 (自学习) requests
        // a case without a style, -2 does nothing, and any other id is sent as the style.
        if ((requestCode == REQUEST_CODE_SELECT_STYLE) && resultCode == 200) {
            val styleId = data?.getIntExtra("StyleId", -1)
            if (styleId == -1) {//自学习
                showProgress()
                // The request runs on the io scheduler and its result is observed on the main
                // thread, so onSuccess can touch the WebView.
                RetrofitManager.getInstance().apiService().getAutoCaseID2(spaceId, shapeId, spaceSize)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<SBBean>() {
                            override fun onSuccess(model: SBBean) {
                                // Reloads with houseTypeId = shapeId, caseId = the returned Data,
                                // spaceId and a fixed smartId of 1.
                                webView.loadUrl(SHARE_CASE_HTML + "?houseTypeId=${shapeId}&caseId=${model.Data}&spaceId=${spaceId}&smartId=1")
                            }

                            override fun onCompleted() {
                                // The progress shown before the request is hidden in onCompleted.
                                hideProgress()
                            }
                        })


            } else if (styleId != -2) {//风格选择
                showProgress()
                RetrofitManager.getInstance().apiService().getAutoCaseID2(spaceId, shapeId, spaceSize,styleId)
                        .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(object : HttpObserver<SBBean>() {
                        override fun onSuccess(model: SBBean) {
                            webView.loadUrl(SHARE_CASE_HTML + "?houseTypeId=${shapeId}&caseId=${model.Data}&spaceId=${spaceId}&smartId=1")

                        }

                        override fun onCompleted() {
                            hideProgress()
                        }
                    })
            }
        }
        // Every result, whatever its request code, is also forwarded to UMShareAPI for the share
        // SDK's callbacks.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
    }
}
