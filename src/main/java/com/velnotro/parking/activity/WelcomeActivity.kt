/*
 * Splash screen that reports map privacy consent, waits two seconds on mHandler, then opens login
 * or home depending on whether a saved refresh token exists.
 */
package com.velnotro.parking.activity

import android.content.Context
import android.text.TextUtils

import com.amap.api.maps.MapsInitializer
import com.velnotro.parking.R
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.utils.RouterRuler
import com.velnotro.parking.httplib.TSmartUser

class WelcomeActivity : BaseActivity<BaseViewModel>() {
    override fun initData() {
        hintTitleView()
        hintStatusBar()
    }

    override fun initUi() {
        MapsInitializer.updatePrivacyShow(this,true,true)
        mHandler.postDelayed({

            MapsInitializer.updatePrivacyAgree(this,true)
            val user = TSmartUser.getInstance().tsUser
            val refreshToken = user?.tsToken?.refreshToken
            // TextUtils.isEmpty is true for a null user, a null token or an empty string, so any
            // of these leads to login; otherwise the home screen opens.
            if (TextUtils.isEmpty(refreshToken)) {
                RouterRuler.getInstance()
                    .startLoginActivity(this)
            } else {
                RouterRuler.getInstance()
                    .startHomeActivity(this)
            }


        }, 2000L)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_welcome
    }

    override fun initLiveData() {

    }
}
