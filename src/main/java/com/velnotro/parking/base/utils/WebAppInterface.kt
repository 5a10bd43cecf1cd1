/*
 * Bridges a WebView's JavaScript to native code: pages can fetch the signed-in user's token
 * through a named callback, or close the common web page activity. One shared instance is used.
 * init and setWebView must be called before the page calls in, or the token reply has no WebView
 * to reach. JavaScript interface calls arrive on a background thread, so each piece of work is
 * posted to a main-looper Handler before it touches the WebView or activities.
 */
package com.velnotro.parking.base.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.velnotro.parking.base.CommonWebPageActivity
import com.velnotro.parking.httplib.TSmartUser
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic
import kotlin.lazy

/**
 * 与前端JS交互
 */
class WebAppInterface {
    private var mContext: Context?= null
    private var mWebView: WebView?= null
    /**
     * Bound to the main looper so that posted work runs on the UI thread, where WebView methods
     * must be called.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    companion object{
        private const val SMART_COOKING = "Smart_Cooking"
        private const val COOKBOOK_ID = "CookBook_Id"
        private const val COOKBOOK_NAME = "CookBook_Name"
        // Created on the first getInstance call under a lock, so concurrent first calls share one
        // instance.
        private val lazyInstance : WebAppInterface by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            WebAppInterface()
        }
        @JvmStatic
        fun getInstance(): WebAppInterface {
            return lazyInstance
        }
    }

    fun init(context: Context){
        this.mContext = context
    }

    fun setWebView(webView: WebView){
        this.mWebView = webView
    }

    /**
     * Reads a string from the application's manifest meta-data. Returns null when there is no
     * meta-data bundle, when the key is absent, or when the package cannot be found.
     */
    private fun getAppKey(context: Context): String? {
        try {
            val appInfo: ApplicationInfo = context.applicationContext
                .packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("com.topband.tsmart.platform.appkey")
            } else {
                Log.e(
                    "WebAppInterface",
                    "AndroidManifest.xml need to add: <application > <meta-data  android:name=\"com.topband.tsmart.appkey\"  android:value=\"xxxx\"/>  </application>"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Same lookup as getAppKey but for a different meta-data key, with the same null cases.
     */
    private fun getSecretKey(context: Context): String? {
        try {
            val appInfo = context.applicationContext
                .packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (appInfo.metaData != null) {
                return appInfo.metaData.getString("com.topband.tsmart.platform.appsecret")
            } else {
                Log.e(
                    "WebAppInterface",
                    "AndroidManifest.xml need to add: <application > <meta-data  android:name=\"com.topband.tsmart.appsecret\"  android:value=\"xxxx\"/>  </application>"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    @JavascriptInterface
    fun getToken(refresh: Boolean,callback: String) {
        // Without refresh, replies at once with the cached token by calling the JavaScript
        // function named by callback. The reply carries an empty string when there is no user or
        // no token.
        if (!refresh){
            mHandler.post{
                val token = TSmartUser.getInstance().tsUser?.tsToken
                // For callback onToken and token abc, this evaluates onToken("abc"). The value the
                // call returns is only logged.
                val str = "$callback(\"${token ?: ""}\")"
                mWebView?.evaluateJavascript(str) {
                        result -> Log.i("WebAppInterface", result)
                }
            }
        }else{
            // With refresh, only a token refresh is started; no reply is sent through callback
            // here.
            TSmartUser.getInstance().tokenRefresh()
        }
    }

    @JavascriptInterface
    fun goback(){
        mHandler.post{
            // Posted to the main thread like getToken's reply, because bridge calls arrive on a
            // background thread.
            ActivityManager.getManager().CloseActivity(CommonWebPageActivity::class.java)
        }
    }
}
