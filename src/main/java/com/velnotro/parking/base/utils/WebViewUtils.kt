/*
 * Sets up a WebView with JavaScript, DOM storage and the shared WebAppInterface bridge, then loads
 * the url. The local failed flag is reset when each page starts and is set only by main-frame
 * errors. In onPageFinished that flag decides whether the page or errorView is shown, and loading
 * progress is forwarded to the caller's callback.
 */
package com.velnotro.parking.base.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout

/**
 * Sets up a WebView page: JavaScript with the "android" bridge (WebAppInterface), progress
 * reporting, and errorView shown instead of the page when the main frame fails to load.
 */
class WebViewUtils(private val activity: Activity) {

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setWebView(webView: WebView, errorView: LinearLayout, url: String, onProgress: (Int) -> Unit) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The bridge is one shared instance, so init and setWebView point it at this activity and
        // WebView before page scripts can reach it as window.android.
        WebAppInterface.getInstance().init(activity)
        WebAppInterface.getInstance().setWebView(webView)
        webView.addJavascriptInterface(WebAppInterface.getInstance(), "android")
        // This is captured by both client callbacks, so each setWebView call has its own failure
        // state.
        var failed = false
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: android.graphics.Bitmap?) {
                failed = false
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                // Failures of sub-resources such as images are ignored; only the main document
                // switches to the error view.
                if (request.isForMainFrame) failed = true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                // onPageFinished still fires after a main-frame error, which is why the choice of
                // view is made here.
                errorView.visibility = if (failed) View.VISIBLE else View.GONE
                webView.visibility = if (failed) View.GONE else View.VISIBLE
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                onProgress(newProgress)
            }
        }
        webView.loadUrl(url)
    }
}
