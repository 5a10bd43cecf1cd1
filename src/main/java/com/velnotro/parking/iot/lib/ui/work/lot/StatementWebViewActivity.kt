/*
 * Shows a web page in this screen. initUi builds a URL from the current token, the "centerid"
 * extra and a timestamp, loads it through AgentWeb into the layout_web container, and registers an
 * object named "android" so the page's script can close the activity. The pause, resume and
 * destroy overrides pass each lifecycle event to that AgentWeb instance, which initUi must have
 * created first because mAgentWeb is lateinit.
 */
package com.velnotro.parking.iot.lib.ui.work.lot

import android.app.Activity
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.widget.LinearLayout
import com.just.agentweb.AgentWeb
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.work.StatementWebViewModel

class StatementWebViewActivity : BaseActivity<StatementWebViewModel>() {

    override fun getCenterLayoutId(): Int = R.layout.activity_statement_web_view

    private lateinit var mCenterId : String
    private lateinit var mAgentWeb: AgentWeb

    override fun initUi() {
        setTitleBarVisibility(View.GONE)

        // Falls back to an empty string when there is no token object or its token is null, so the
        // URL is still built.
        var token  =  TSmartCore.getInstance().getTSToken()?.token ?: ""

        mCenterId = intent.getStringExtra("centerid") ?: ""

        Log.e("wanglaoji", "mCenterId = ${mCenterId}")

        // The current time in milliseconds makes each launch request a distinct URL.
        var url = "https://h5.app.example/index.html?token=${token}&centerid=${mCenterId}&time=${System.currentTimeMillis()}"

        var act = this@StatementWebViewActivity

        // LayoutParams(-1, -1) means match parent for width and height, so the web view fills
        // layout_web.
        mAgentWeb =  AgentWeb.with(act)
            .setAgentWebParent(findViewById<LinearLayout> (R.id.layout_web), LinearLayout.LayoutParams(-1, -1))
            .useDefaultIndicator()
            .createAgentWeb()
            .ready()
            .go(url);

        // Page script reaches goBackHomeExit through the object named "android".
        mAgentWeb.jsInterfaceHolder.addJavaObject("android",AndroidInterface(act))
    }

    override fun onPause() {
        mAgentWeb.webLifeCycle.onPause();
        super.onPause()
    }

    override fun initLiveData() {

    }

    override fun onResume() {
        mAgentWeb.webLifeCycle.onResume();
        super.onResume()
    }

    override fun onDestroy() {
        mAgentWeb.webLifeCycle.onDestroy();
        super.onDestroy()
    }

    class AndroidInterface (val activity: Activity) {
        @JavascriptInterface
        public fun goBackHomeExit() {
            activity.finish()
        }
    }

}
