// Stands in for AgentWeb's WebLifeCycle (com.just.agentweb): pauses, resumes and destroys the WebView with its activity.
package com.just.agentweb;

import android.webkit.WebView;

public class WebLifeCycle {
    private final WebView mWebView;

    WebLifeCycle(WebView webView) {
        mWebView = webView;
    }

    public void onPause() {
        mWebView.onPause();
    }

    public void onResume() {
        mWebView.onResume();
    }

    public void onDestroy() {
        mWebView.destroy();
    }
}
