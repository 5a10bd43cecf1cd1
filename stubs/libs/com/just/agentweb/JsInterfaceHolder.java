// Stands in for AgentWeb's JsInterfaceHolder (com.just.agentweb): exposes Java objects to the page's JavaScript.
package com.just.agentweb;

import android.webkit.WebView;

public class JsInterfaceHolder {
    private final WebView mWebView;

    JsInterfaceHolder(WebView webView) {
        mWebView = webView;
    }

    /** The object appears in JavaScript as window.name; only its @JavascriptInterface methods are callable. */
    public JsInterfaceHolder addJavaObject(String name, Object object) {
        mWebView.addJavascriptInterface(object, name);
        return this;
    }
}
