/*
 * This is the second step of the forgotten-password flow. It shows the masked phone number and
 * starts the resend countdown right away. It lets the user resend the code. When all code digits
 * are entered, it asks the view model to verify them. A correct code opens the third step with
 * request code 100, carrying the account and code. The countdown stops after every verification
 * result. An OK result from the third step is passed back with the password.
 */
package com.velnotro.parking.userlib.ui.login

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.code.CustomSmsCode
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.LoginVm

class ActivityForgetPswSecond : BaseActivity<LoginVm>() {

    lateinit var account : String


    override fun getCenterLayoutId(): Int = R.layout.activity_forget_psw_second

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        findViewById<TextView>(R.id.tv_top_title_hint1).text = String.format(getString(R.string.user_login_ver_code_send), mobileHide(account))
        // The countdown starts on entry because the previous step has just sent a code.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
    }

    override fun initUi() {
        // 标题栏
        mTitleBar?.let {
            it.setLeftDrawable(R.drawable.login_back_icon_black)
        }
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_input_ver_code)

        // A resend request reuses the account from the intent and the same forget-password type.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnSendSmsCodeListener {
            vm.getSmsCode(account, VerificationCodeType.FORGET_PASSWORD)
        }

        // This fires once the code is fully entered. The view model then reports the outcome
        // through isVerCodeCorrect.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).setOnCompleteCallback {
            vm.checkVerificationCode(account, findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode(),
                VerificationCodeType.FORGET_PASSWORD)
        }

    }


    /**
     * Masks digits at indices 3 to 6 of an 11-character number, so 12345678901 becomes
     * 123****8901. Any other length, or a blank value, gives an empty string, leaving the number
     * out of the hint.
     */
    private fun mobileHide(mobile: String): String {
        if (mobile.isNotBlank() && mobile.length == 11) {
            return mobile.replaceRange(3, 7, "****")
        }
        return ""
    }

    override fun initLiveData() {
        vm.hasSentSmsCode.observe(this) {
            // The countdown restarts only after a confirmed resend.
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                findViewById<CustomSmsCode>(R.id.custom_view_sms_code).startCount()
            }
        }

        vm.isVerCodeCorrect.observe(this) {
            if (it != null && it) {
                // 去设置密码页
                Intent(this, ActivityForgetPswThird::class.java).apply {
                    putExtra("account", account)
                    putExtra("code", findViewById<CustomSmsCode>(R.id.custom_view_sms_code).getPhoneCode())
                    startActivityForResult(this, 100)
                }
            }
            // This runs for correct, incorrect and null results alike, so the countdown always
            // stops once verification answers.
            findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 &&
            resultCode == Activity.RESULT_OK
            && data != null) {
            val password = data.getStringExtra("password")
            // Only the password is returned here. The first step adds the account itself.
            Intent().apply {
                putExtra("password", password)
                setResult(Activity.RESULT_OK, this)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the countdown when the screen is destroyed.
        findViewById<CustomSmsCode>(R.id.custom_view_sms_code).finishCount(true)
    }
}
