// Stand-in for the X5 web engine's WebViewClient (com.tencent.smtt, replaced here): told when a page starts and
// finishes loading.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }
}
