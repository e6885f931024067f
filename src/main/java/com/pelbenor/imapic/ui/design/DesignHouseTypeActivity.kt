/*
 * Hosts a full-screen Tencent X5 WebView that loads a house-layout design page from BASE_URL and
 * links that page to native screens. When a page finishes loading, the saved token is passed to
 * the page's checkToken function, but only if the page has the same origin as BASE_URL. The page
 * calls back through the "android" bridge to close this screen, to open AR drawing with the
 * spaceId this screen received, or to open a rendering screen with a URL the page supplies. An OK
 * result from the rendering screen is passed on to this screen's caller, and then this screen
 * closes, so the whole chain unwinds.
 */
package com.pelbenor.imapic.ui.design

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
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
import com.pelbenor.imapic.config.BASE_URL
import com.pelbenor.imapic.ui.ar.ArDrawActivity
import com.pelbenor.imapic.ui.web.LandscapeRenderingActivity
import com.pelbenor.imapic.utils.isSameOrigin
import com.pelbenor.imapic.view.SlowlyProgressBar
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import org.json.JSONObject

@SuppressLint("SetJavaScriptEnabled")
class DesignHouseTypeActivity : BaseActivity() {
    /**
     * Stays -1 until initData reads the "spaceId" extra, and stays -1 if the extra is absent;
     * ArDrawActivity receives the value unchanged.
     */
    private var spaceId = -1
    /**
     * Set only when the page calls jumpInterestProduct; optInt gives 0 when the key is missing.
     */
    var houseTypeId = -1
    var caseId = -1

    lateinit var webView: WebView
    lateinit var slowlyProgressBar: SlowlyProgressBar

    /**
     * Assigned only in jumpInterestProduct, so reading it before the page calls that method
     * throws.
     */
    lateinit var rederingUrl: String   //效果展示

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_design_house_type)
        initView()
        initData()
    }

    private fun initView() {
        // The WebView is created in code rather than inflated; onDestroy removes it from this same
        // container before destroying it.
        webView = WebView(this)
        val layout = findViewById<FrameLayout>(R.id.UI_BottomLayout)
        // Both -1 values mean MATCH_PARENT, so the WebView fills the container.
        layout.addView(webView, FrameLayout.LayoutParams(-1, -1))

        val settings = webView.settings
        if (Build.VERSION.SDK_INT > 21) {
            // 2: compatibility mode, passive mixed content (e.g. images) only
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE)
        }
        settings.javaScriptEnabled = true

        settings.blockNetworkImage = false

        settings.domStorageEnabled = true
        settings.loadsImagesAutomatically = true
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = true
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)

        // A maximum of 100 matches the 0 to 100 values that onProgressChanged passes to
        // onProgressChange.
        findViewById<ProgressBar>(R.id.UI_ProgressBar).max = 100
        slowlyProgressBar =
            SlowlyProgressBar(findViewById(R.id.UI_ProgressBar))
    }

    private fun initData() {
        spaceId = intent.getIntExtra("spaceId", -1)

        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                slowlyProgressBar.onProgressStart()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Posting queues the call on the WebView's thread, which evaluateJavascript
                // requires.
                webView.post {
                    // The token goes only to pages from the origin (scheme, host, port) of the page loaded below.
                    if (!isSameOrigin(BASE_URL, url)) return@post
                    // The token is placed inside a single-quoted JavaScript string literal, and
                    // whatever checkToken returns is only logged.
                    webView.evaluateJavascript(
                        "javascript:checkToken('" + SPUtils.getInstance().getString(
                            "token"
                        ) + "')"
                    ) { value -> LogUtils.i("JS方法回调$value") }
                }
                runOnUiThread{hideProgress()}
                super.onPageFinished(view, url)
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(
                view: WebView?,
                url: String?,
                message: String?,
                result: JsResult?
            ): Boolean {
                // Confirming at once lets the page's script continue without a dialog; the message
                // appears as a long toast, and returning true marks the alert as handled.
                result?.confirm()
                ToastUtils.showLong(message ?: "")
                return true
            }

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Visibility is restored if the bar was set to GONE, so each later load shows its
                // progress again.
                if (findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility == View.GONE) {
                    findViewById<ProgressBar>(R.id.UI_ProgressBar).visibility = View.VISIBLE
                }
                slowlyProgressBar.onProgressChange(newProgress)


            }


        }

        val url = BASE_URL + "ios3/newCaseVersion/defaultHouse.html"
        webView.loadUrl(url)
        // Page scripts reach AndroidBridge under the name "android".
        webView.addJavascriptInterface(
            AndroidBridge(),
            "android"
        )
    }

    /**
     * Inner class, so the bridge methods can read spaceId, set houseTypeId, caseId and
     * rederingUrl, and call finish on this activity.
     */
    inner class AndroidBridge {
        @JavascriptInterface
        fun callBack() {
            finish()
        }

        @JavascriptInterface
        fun arCanvas() {
            ActivityUtils.startActivity(Intent().apply {
                putExtra("spaceId", spaceId)
                setClass(
                    this@DesignHouseTypeActivity,
                    ArDrawActivity::class.java
                )
            })
        }


        @JavascriptInterface
        fun jumpInterestProduct(houseTypeJsonStr: String) {

            // JSONObject throws JSONException if the string is not valid JSON, so no activity is
            // started in that case.
            val jsonBean = JSONObject(houseTypeJsonStr)
            houseTypeId = jsonBean.optInt("houseTypeId")
            caseId = jsonBean.optInt("caseId")
            rederingUrl = jsonBean.optString("url")


            // Uses request code 100, but onActivityResult checks only resultCode.
            ActivityUtils.startActivityForResult(this@DesignHouseTypeActivity, Intent().apply {
                setClass(
                    this@DesignHouseTypeActivity,
                    LandscapeRenderingActivity::class.java
                )
                putExtra("url", rederingUrl)
            },
                100)
        }


    }

    override fun onDestroy() {
        findViewById<FrameLayout>(R.id.UI_BottomLayout).removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled or other result leaves this screen open on the
        // design page.
        when (resultCode) {
            Activity.RESULT_OK -> {
                //如果返回code是OK.把状态传给上一页

                setResult(Activity.RESULT_OK)


                finish()
            }


        }


    }


}
