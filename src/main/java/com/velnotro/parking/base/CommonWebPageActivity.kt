/*
 * Shows a web page in a WebView, reading its URL, title and title-bar flag from Intent extras.
 * WebViewUtils loads the page and reports progress, which drives the progress bar. The back key
 * steps back through the WebView history before leaving the screen. On destroy, the WebView is
 * detached, emptied and destroyed.
 */
package com.velnotro.parking.base

import android.content.Intent
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velnotro.parking.base.constant.Constant
import com.velnotro.parking.base.utils.WebViewUtils

/**
 * 通用网页界面
 * */

@Route(path = "/base/CommonWebPageActivity")
class CommonWebPageActivity : BaseActivity<BaseViewModel>() {

    /**
     * Created in initData and used in initLiveData. If it is still null, the safe call skips
     * loading, so nothing is shown.
     */
    private var webViewUtils: WebViewUtils? = null

    private var title = ""

    private var url = ""

    /**
     * When true, the title bar is hidden. Defaults to false if the extra is missing.
     */
    private var titleHint = false

    // Views looked up from the layout on each access
    private val tv_title: TextView get() = findViewById(R.id.tv_title)
    /**
     * Each access calls findViewById again. Nothing is cached, so every use reads the current
     * layout.
     */
    private val wv_h5_content: WebView get() = findViewById(R.id.wv_h5_content)
    private val ll_web_loading_error: LinearLayout get() = findViewById(R.id.ll_web_loading_error)
    private val pb_web_loading_progress: ProgressBar get() = findViewById(R.id.pb_web_loading_progress)

    override fun getCenterLayoutId(): Int = R.layout.activity_for_common_web_page

    override fun initUi() {
    }

    override fun initData() {
        intent?.let {
            // A missing extra becomes "" rather than null. The title is then left as the layout
            // default, and the URL passed on is empty.
            title = getIntent()?.getStringExtra(Constant.KEY_FOR_WEB_PAGE_TITLE) ?: ""
            url = getIntent()?.getStringExtra(Constant.KEY_FOR_WEB_PAGE_URL) ?: ""
            titleHint = getIntent()?.getBooleanExtra(Constant.KEY_FOR_WEB_PAGE_TITLE_HINT, false) ?: false
        }
        setTitleBarVisibility(if (titleHint) View.GONE else View.VISIBLE)
        if (!TextUtils.isEmpty(title)) tv_title.text = title
        webViewUtils = WebViewUtils(this)
    }

    override fun initLiveData() {
        // Progress below 100 shows the bar at that value, so 40 shows it at 40. Progress of 100 or
        // more hides the bar.
        webViewUtils?.setWebView(wv_h5_content, ll_web_loading_error, url) { newProgress ->
            if (newProgress >= 100) {
                pb_web_loading_progress.visibility = View.GONE
            } else {
                pb_web_loading_progress.progress = newProgress
                pb_web_loading_progress.visibility = View.VISIBLE
            }
        }
    }

    override fun onBackPressed() {
        // The caller gets RESULT_OK whenever the screen is left with back, even if the page
        // failed.
        setResult(RESULT_OK)
        super.onBackPressed()
    }

    override fun onDestroy() {
        val webView: WebView = wv_h5_content
        val parent: ViewParent? = webView.parent
        // The WebView is removed from its parent first, so destroy is called on a view no longer
        // in the hierarchy.
        if (parent is ViewGroup) {
            parent.removeView(webView)
        }
        webView.clearHistory()
        webView.clearCache(true)
        webView.loadUrl("about:blank")
        webView.pauseTimers()
        webView.removeAllViews() //删除 WebView 时，删除所有视图会很有用。
        webView.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Uses originalUrl of the current history entry, so a redirected start page still matches
        // url.
        val currentItem = wv_h5_content.copyBackForwardList().currentItem
        val currentUrl = currentItem?.originalUrl
        if (keyCode == KeyEvent.KEYCODE_BACK && wv_h5_content.canGoBack()) {
            // Default back handling is used when the error layout is showing or the entry is the
            // start page. Otherwise the WebView steps back one page and the key is consumed.
            if (ll_web_loading_error.visibility == View.VISIBLE || currentUrl == null || currentUrl == url) {
                return super.onKeyDown(keyCode, event)
            } else {
                wv_h5_content.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

}
