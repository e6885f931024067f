package com.pelbenor.imapic.ui.web

import com.blankj.utilcode.util.SPUtils
import com.pelbenor.imapic.utils.isSameOrigin
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

/**
 * The scene's WebViewClient: once a page is loaded it hands the login token to a page from the launch URL's
 * origin (scheme, host and port) and hides the progress.
 */
open class InitDataWebViewClient(val activity: LandscapeGuideWebViewActivity) : WebViewClient() {
    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        activity.slowlyProgressBar.onProgressStart()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        if (isSameOrigin(activity.intent.getStringExtra("url"), url))
            view?.evaluateJavascript("javascript:checkToken('" + SPUtils.getInstance().getString("token") + "')", null)
        activity.runOnUiThread { activity.hideProgress() }
    }
}
