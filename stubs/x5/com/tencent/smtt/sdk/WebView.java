// Stand-in for the X5 web engine's WebView (com.tencent.smtt, replaced here): a FrameLayout around a platform
// android.webkit.WebView that holds the page, the settings and the JavaScript interfaces. loadUrl fetches an
// http(s) page on a background thread and hands its text to the platform view; the WebViewClient and
// WebChromeClient hear of it on the main thread (page started, progress 100, page finished).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WebView extends FrameLayout {
    private static final ExecutorService LOADER = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "x5-stand-in-loader");
        thread.setDaemon(true);
        return thread;
    });

    private final android.webkit.WebView page;
    private final WebSettings settings;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Only URLs passed to loadUrl are recorded, so canGoBack and goBack ignore links followed
     * inside the page, which the X5 view's back list counts.
     */
    private final List<String> history = new ArrayList<>();
    private WebViewClient webViewClient = new WebViewClient();
    private WebChromeClient webChromeClient = new WebChromeClient();
    private int loadCount;
    private boolean destroyed;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        page = new android.webkit.WebView(context);
        settings = new WebSettings(page.getSettings());
        addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public WebSettings getSettings() {
        return settings;
    }

    public WebViewClient getWebViewClient() {
        return webViewClient;
    }

    public void setWebViewClient(WebViewClient client) {
        webViewClient = client == null ? new WebViewClient() : client;
    }

    public WebChromeClient getWebChromeClient() {
        return webChromeClient;
    }

    public void setWebChromeClient(WebChromeClient client) {
        webChromeClient = client == null ? new WebChromeClient() : client;
    }

    public void addJavascriptInterface(Object object, String name) {
        page.addJavascriptInterface(object, name);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        page.evaluateJavascript(script, callback == null ? null : callback::onReceiveValue);
    }

    public void loadUrl(String url) {
        history.add(url);
        load(url);
    }

    public boolean canGoBack() {
        return history.size() > 1;
    }

    public void goBack() {
        if (canGoBack()) {
            history.remove(history.size() - 1);
            load(history.get(history.size() - 1));
        }
    }

    public void onPause() {
        page.onPause();
    }

    public void onResume() {
        page.onResume();
    }

    public void destroy() {
        destroyed = true;
        page.destroy();
    }

    private void load(String url) {
        final int load = ++loadCount;
        main.post(() -> {
            if (load == loadCount && !destroyed) {
                webViewClient.onPageStarted(this, url, null);
            }
        });
        if (url.startsWith("http://") || url.startsWith("https://")) {
            LOADER.execute(() -> {
                String[] typeAndText = fetch(url);
                main.post(() -> show(load, url, typeAndText));
            });
        } else {
            main.post(() -> show(load, url, null));
        }
    }

    /** Shows what was loaded, unless a later load or destroy() came first. */
    private void show(int load, String url, String[] typeAndText) {
        if (load != loadCount || destroyed) {
            return;
        }
        if (typeAndText == null) {
            page.loadUrl(url);
        } else {
            page.loadDataWithBaseURL(url, typeAndText[1], typeAndText[0], "utf-8", url);
        }
        // Progress is reported once, at 100. The page counts as finished as soon as its data is
        // handed to the platform view, before that view renders it; the real view reports progress
        // in steps as the page loads.
        webChromeClient.onProgressChanged(this, 100);
        webViewClient.onPageFinished(this, url);
    }

    /** The page's MIME type and text; an empty page when it can't be had, as a failed load shows nothing. */
    private static String[] fetch(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            String type = connection.getContentType() == null ? "text/html" : connection.getContentType();
            Charset charset = StandardCharsets.UTF_8;
            int at = type.toLowerCase().indexOf("charset=");
            if (at >= 0) {
                charset = Charset.forName(type.substring(at + 8).trim());
            }
            int semicolon = type.indexOf(';');
            String mime = semicolon >= 0 ? type.substring(0, semicolon).trim() : type.trim();
            try (InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return new String[] {mime, new String(out.toByteArray(), charset)};
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            Log.w("WebView", "page not loaded: " + url, e);
            // A failed fetch shows an empty page, and no error reaches the WebViewClient, unlike
            // the real view.
            return new String[] {"text/html", ""};
        }
    }
}
