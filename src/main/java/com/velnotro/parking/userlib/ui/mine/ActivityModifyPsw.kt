/*
 * Runs the first step of a password change by SMS. It asks for a CHANGE_PASSWORD code for the
 * number in the phone extra as soon as data is set up. It starts the countdown once hasSentSmsCode
 * reports true and checks the code when the input is complete. A true isVerCodeCorrect opens
 * ActivityModifyPswSecond with the number and the code. A RESULT_OK from that screen is handed
 * back to this screen's caller before closing.
 */
package com.velnotro.parking.userlib.ui.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.code.CustomSmsCode
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.ModifyPswViewModel

class ActivityModifyPsw : BaseActivity<ModifyPswViewModel>() {

    private var mIsModifyByPhone = true

    private var phoneNumber = ""

    override fun getCenterLayoutId(): Int = R.layout.activity_modify_psw



    override fun initData() {
        // A missing extra becomes an empty string, which is still sent to getSmsCode and shows as
        // an empty masked number.
        phoneNumber =  intent.getStringExtra("phone") ?: ""
        vm.getSmsCode(phoneNumber, VerificationCodeType.CHANGE_PASSWORD)
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_modify_pwd_input_code_tips), mobileHide(phoneNumber))
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)
        // Assigning flags replaces every paint flag already set, which is why anti-aliasing is
        // switched back on in the next line.
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.flags = Paint.UNDERLINE_TEXT_FLAG // 设置下划线
        findViewById<TextView>(R.id.tv_top_title_hint2).paint.isAntiAlias = true
        findViewById<TextView>(R.id.tv_top_title_hint2).setOnClickListener(this)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(phoneNumber, VerificationCodeType.CHANGE_PASSWORD)
        }

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(phoneNumber, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(), VerificationCodeType.CHANGE_PASSWORD)
        }
    }


    // 手机号码中间四位*号显示
    private fun mobileHide(mobile: String): String {
        // For example, 13812345678 becomes 138****5678; any value that is not exactly 11
        // characters gives an empty string.
        return if (mobile.isNotBlank() && mobile.length == 11) {
            return mobile.replaceRange(3, 7, "****")
        } else {
            ""
        }
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this, Observer {
            if (it != null && it) {
                // 验证码已发送，居中提示
                playToast(getString(R.string.user_ver_code_has_send))
                // 开始计数
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        })

        vm.isVerCodeCorrect.observe(this, Observer {
            // The code passed on is the one just verified, so the next screen can reset the
            // password with it without asking again.
            if (it != null && it) startActivityForResult(Intent(this, ActivityModifyPswSecond::class.java).apply {
                putExtra("account", phoneNumber)
                putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
            }, 1)
            // Runs for every emitted value, true or false, ending the count whenever a check
            // result arrives.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 matches the launch above; only a completed reset closes this screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
