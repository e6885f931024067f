// Stand-in for the X5 web engine's WebChromeClient (com.tencent.smtt, replaced here): load progress and page alerts.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {
    public void onProgressChanged(WebView view, int newProgress) {
    }

    /** False lets the view handle the alert itself. */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }
}
