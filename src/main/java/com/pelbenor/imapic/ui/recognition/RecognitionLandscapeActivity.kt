/*
 * Shows a full-screen web page in a CustomWebView that is added at runtime to the bottom frame
 * layout, loading the "url" intent extra. The WebViewClient starts a SlowlyProgressBar when a page
 * starts and hides progress when it finishes. After a finished page that isSameOrigin accepts
 * against the starting URL, it passes the stored token to the page's checkToken function. The page
 * calls native code through the AndroidBridge registered as "android", which can close this
 * screen, open other activities, post an RxBus event or write a log. initView must run before
 * initData, because the clients use the web view and progress bar that initView creates.
 */
package com.pelbenor.imapic.ui.recognition

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.pelbenor.imapic.config.GuideRendering720Event
import com.pelbenor.imapic.tools.RxBus
import com.pelbenor.imapic.ui.web.LandscapeWebActivity
import com.pelbenor.imapic.utils.ZLogUtils
import com.pelbenor.imapic.utils.isSameOrigin
import com.pelbenor.imapic.view.CustomWebView
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class RecognitionLandscapeActivity : BaseActivity() {
    lateinit var webView: CustomWebView
    /**
     * callCanvas opens the canvas page only when this holds a non-empty value.
     */
    var url3D: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN
            , WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_recognition_landscape)

        initView()
        initData()
    }

    private fun initView() {
        webView = CustomWebView(this)
        val w = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        w.gravity = Gravity.RIGHT

        val parent = findViewById<FrameLayout>(R.id.UI_BottomLayout)
        // The web view fills the parent in both directions.
        parent.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        val settings = webView.settings
        if (Build.VERSION.SDK_INT > 21) {
            // 兼容模式：https页面中不运行http脚本，http图片仍可显示
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        settings.javaScriptEnabled = true
        // 判断网络是都加载图片
        settings.blockNetworkImage = false
        // 开启Dom storage API 功能
        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true

        settings.setSupportZoom(true) //支持缩放
        settings.builtInZoomControls = true
        settings.displayZoomControls = true

        // 硬件加速
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // A max of 100 matches the 0 to 100 range of onProgressChanged, whose values go straight
        // to onProgressChange.
        findViewById<ProgressBar>(R.id.UI_ProgressBar).max = 100
        slowlyProgressBar = SlowlyProgressBar(findViewById<ProgressBar>(R.id.UI_ProgressBar))
    }

    /**
     * This is assigned in initView and also used in onDestroy, so initView must have run before
     * the activity is destroyed.
     */
    lateinit var slowlyProgressBar: SlowlyProgressBar

    private fun initData() {
        val url = intent.getStringExtra("url")

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(web: WebView?, url: String?, facIcon: Bitmap?) {
                super.onPageStarted(web, url, facIcon)
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(web: WebView?, url: String?) {
                // Posting to the web view defers the token check until after this callback
                // returns, running it on the UI thread.
                webView.post {
                    // This returns early unless the finished URL is accepted as the same origin as
                    // the starting URL, so checkToken only runs on accepted pages.
                    if (!isSameOrigin(intent.getStringExtra("url"), url)) return@post
                    // The token is placed inside single quotes in the script text, and the page's
                    // return value is only logged.
                    webView.evaluateJavascript("javascript:checkToken('" + SPUtils.getInstance().getString("token") + "')",
                        object : ValueCallback<String> {
                            override fun onReceiveValue(p0: String?) {
                                LogUtils.i("JS方法回调" + p0)
                            }
                        })
                }
                runOnUiThread {
                    hideProgress()
                }
                super.onPageFinished(web, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // Confirming the result and returning true lets the script continue at once, with the
            // alert text shown as a long toast instead of a dialog.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.confirm()
                ToastUtils.showLong(message ?: "")
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The bar is made visible again if it is GONE before each new progress value is
                // forwarded.
                if (findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility = View.VISIBLE
                }

                slowlyProgressBar.onProgressChange(newProgress)
            }
        }
        webView.loadUrl(url)
        // The bridge methods are reachable from page scripts as window.android.
        webView.addJavascriptInterface(AndroidBridge(), "android")
    }

    /**
     * 安卓与js交互的桥梁
     */
    inner class AndroidBridge {

        @JavascriptInterface
        fun callBack() {
            finish()
        }

        /**
         * 携带图片uuid列表打开RecognitionWorkActivity
         */
        @JavascriptInterface
        fun getPhoto(uuidArrayStr: String) {
            // The uuid list string is passed unchanged as the "uuidArrayStr" extra.
            startActivity(Intent().apply {
                putExtra("uuidArrayStr", uuidArrayStr)
                setClass(this@RecognitionLandscapeActivity, RecognitionWorkActivity::class.java)
            })
        }

        /**
         * 跳转到画布页面
         */
        @JavascriptInterface
        fun callCanvas() {
            if (!url3D.isNullOrEmpty()) {
                ActivityUtils.startActivity(Intent().apply {
                    putExtra("url", url3D)
                    setClass(this@RecognitionLandscapeActivity, LandscapeWebActivity::class.java)
                })
            }
        }


        /**
         * 发送拍摄720照片事件并关闭当前页面
         */
        @JavascriptInterface
        fun get720Photo() {
            // The event is posted before this screen finishes, so subscribers get it while the
            // activity is still open.
            RxBus.get().post(GuideRendering720Event())
            finish()
        }

        /**
         * 写入日志
         */
        @JavascriptInterface
        fun writeLog(json3D: String) {
            // The page's JSON is written to a log file under the "3D" tag.
            ZLogUtils.writeToFile(json3D,"3D")
        }

        @JavascriptInterface
        fun callPay(json: String) {
        }
    }

    override fun onPause() {
        super.onPause()
        // This pauses the web view along with the activity, and onResume resumes it.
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
                // The view is removed from its parent before destroy is called, and any exception
                // from these steps finishes the activity.
                val parent = findViewById<FrameLayout>(R.id.UI_BottomLayout)
                parent.removeView(webView)
                webView.destroy()
            }
        } catch (e: Exception) {
            finish()
        }

        // This runs outside the try block, so it executes even when removing or destroying the web
        // view throws.
        slowlyProgressBar.destroy()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView != null) {
                // Back first steps through the web view's history, and only when there is none
                // does the default handling run, which normally closes the activity.
                if (webView.canGoBack()) {
                    webView.goBack()
                    return true
                }
            }

            return super.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }
}
