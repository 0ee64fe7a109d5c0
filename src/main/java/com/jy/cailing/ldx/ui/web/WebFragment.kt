/*
 * Configures its WebView in initView and loads the home_web_url string resource in initData, both
 * through requireView, which holds once onViewCreated has run.
 */
package com.jy.cailing.ldx.ui.web

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient

import com.jy.cailing.ldx.R
import com.jy.cailing.ldx.appdy.MyDyApplication
import com.jy.cailing.ldx.ui.base.BaseFragment

/**
 * Tab one: the home web page (setting home_web_url); links open inside the same view.
 */
class WebFragment : BaseFragment() {

    override fun setLayoutResId(): Int {
        return R.layout.web_fragment
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        val webView = requireView().findViewById<WebView>(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
    }

    override fun initData() {
        // Runs on every view creation, so coming back to this tab with a new view starts the page
        // over.
        requireView().findViewById<WebView>(R.id.web_view)
            .loadUrl(MyDyApplication.CONTEXT.getString(R.string.home_web_url))
    }
}
