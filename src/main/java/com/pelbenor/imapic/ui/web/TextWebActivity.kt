package com.pelbenor.imapic.ui.web

import android.os.Bundle
import com.pelbenor.imapic.R
import com.pelbenor.imapic.base.BaseActivity
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.activity_text_web.*

/** A page of the server's configuration (user agreement, About, Help): the "title" extra over the page at the "url" extra. */
class TextWebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_text_web)
        UI_BackBtn.setOnClickListener { onBackPressed() }
        UI_Title.text = intent.getStringExtra("title")
        UI_WebView.webViewClient = WebViewClient()
        intent.getStringExtra("url")?.let { UI_WebView.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (UI_WebView.canGoBack()) UI_WebView.goBack() else super.onBackPressed()
    }

    override fun onDestroy() {
        UI_WebView.destroy()
        super.onDestroy()
    }
}
