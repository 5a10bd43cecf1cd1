/*
 * Shows either the privacy policy or the user agreement, taken from string resources and chosen by
 * the type extra of the launching intent.
 */
package com.velnotro.parking.userlib.ui.protocol

import android.widget.TextView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.userlib.R

class ProtocolActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_protocol
    }

    override fun initUi() {
        // A missing type extra defaults to 1, which shows the privacy policy; any other value
        // shows the user agreement.
        val type = intent.getIntExtra("type", 1)
        showLeft(R.drawable.login_back_icon_black)
        if (type == 1) {
            showTitle(getString(R.string.user_privacy_policy))
            findViewById<TextView>(R.id.tv_data).text = getString(R.string.privacy_policy_data)
        } else {
            showTitle(getString(R.string.user_user_protocol))
            findViewById<TextView>(R.id.tv_data).text = getString(R.string.user_protocol_data)
        }
    }

    override fun initLiveData() {
    }


}
