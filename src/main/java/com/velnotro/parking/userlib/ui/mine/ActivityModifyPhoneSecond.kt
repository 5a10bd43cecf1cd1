/*
 * Runs the second step of the phone or email change, where the user enters the code sent to the
 * account received in the extras. A completed code goes to checkVerificationCode, and a true
 * isVerCodeCorrect then calls modifyPhoneOrEmail with the same code. A non-null modifyLiveData
 * ends the screen with RESULT_OK, so ActivityModifyPhoneFirst closes too. Resending goes through
 * getSmsCode, and its hasSentSmsCode reply restarts the countdown.
 */
package com.velnotro.parking.userlib.ui.mine

import android.app.Activity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.code.CustomSmsCode
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.ModifyPhoneOrEmailVM

class ActivityModifyPhoneSecond : BaseActivity<ModifyPhoneOrEmailVM>() {

    lateinit var account: String
    private var isPhone = true

    override fun getCenterLayoutId(): Int = R.layout.activity_modify_phone_second

    override fun initData() {
        // A missing extra becomes an empty string, which mobileHide turns into an empty masked
        // number in the hint.
        account = intent.getStringExtra("account") ?: ""
        isPhone = intent.getBooleanExtra("isPhone", true)

        // 修改手机号/邮箱提示文案
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), mobileHide(account))

        // 开始计数
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)

        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)

        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(account, VerificationCodeType.MODIFY_ACCOUNT)
        }
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(), VerificationCodeType.MODIFY_ACCOUNT)
        }
    }

    // 手机号码中间四位*号显示
    private fun mobileHide(mobile: String): String {
        // Only an 11-character value is masked, replacing indices 3 to 6: 13812345678 becomes
        // 138****5678. An email or any other length yields an empty string.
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
            // The code is read again from the view, so the value sent is whatever the box holds
            // when the check result arrives.
            if (it != null && it) vm.modifyPhoneOrEmail(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
        })

        vm.modifyLiveData.observe(this, Observer {
            if (it != null) {
                playToast(getString(R.string.user_modify_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.tv_resend_sms_code -> { // 重新发送
                vm.getSmsCode(account, VerificationCodeType.MODIFY_ACCOUNT)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the view's count when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
