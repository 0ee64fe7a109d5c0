/*
 * Opens with the title and URL from its intent. initView sets the title and the back button, and
 * gives the WebView JavaScript and a plain WebViewClient; initData then loads the page.
 */
package com.jy.cailing.ldx.ui.web

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.ui.base.BaseActivity

/**
 * An in-app web page: the extra "title" above the page at the extra "url".
 */
class WebActivity : BaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.web_activity
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.web_back).setOnClickListener { finish() }
        val webView = findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // Setting a WebViewClient keeps followed links inside this view instead of handing them to
        // an outside browser.
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        val url = intent.getStringExtra("url")
        // Without a url extra the page stays blank.
        if (url != null) {
            findViewById<WebView>(R.id.web_view).loadUrl(url)
        }
    }
}
