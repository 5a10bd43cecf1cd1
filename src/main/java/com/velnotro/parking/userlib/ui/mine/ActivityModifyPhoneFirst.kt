/*
 * Runs the first step of changing the account's phone number or email. The isPhone extra picks the
 * wording and whether the typed account goes to checkPhone or checkEmail. The get-code button only
 * triggers that check, and a true isBtnClickable reply is what sends the MODIFY_ACCOUNT SMS
 * request. When hasSentSmsCode turns true, the screen opens ActivityModifyPhoneSecond with the
 * account and the mode. A RESULT_OK coming back from that screen is passed on to this screen's
 * caller before it closes.
 */
package com.velnotro.parking.userlib.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.GetSmsCodeVM

/**
 * 我的-更改手机号
 */
class ActivityModifyPhoneFirst : BaseActivity<GetSmsCodeVM>() {

    /**
     * Defaults to phone mode when the caller gives no isPhone extra; it also picks the validator
     * on click and is forwarded to the second screen.
     */
    private var isPhone = true

    override fun getCenterLayoutId(): Int = R.layout.activity_modify_phone_first

    override fun initData() {
        isPhone = intent.getBooleanExtra("isPhone", true)
        if (isPhone) {
            findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_modify_phone_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_modify_phone_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_modify_phone_input_new_phone))
        } else {
            findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_modify_email_title)
            findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_modify_email_title_hint)
            findViewById<InputLayoutView>(R.id.input_layout_account).setHint(getString(R.string.user_modify_email_input_new_email))
        }
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)

        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
    }

    override fun initLiveData() {
        // Requests the code only on a true value, so a false or null result from the check leaves
        // the screen waiting for another click.
        vm.isBtnClickable.observe(this, Observer {
            if (it != null && it) {
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text, VerificationCodeType.MODIFY_ACCOUNT)
            }
        })

        vm.hasSentSmsCode.observe(this, Observer {
            if (it != null && it) {
                playToast(getString(R.string.user_ver_code_has_send))
                // Request code 1 pairs with the check in onActivityResult; the account is read
                // again from the input at this moment.
                startActivityForResult(Intent(this, ActivityModifyPhoneSecond::class.java).apply {
                    putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text.toString())
                    putExtra("isPhone", isPhone)
                }, 1)
            }
        })
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.btn_get_code -> {
                if (isPhone) vm.checkPhone(findViewById<InputLayoutView>(R.id.input_layout_account).text)
                else vm.checkEmail(findViewById<InputLayoutView>(R.id.input_layout_account).text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful change on the second screen closes this one; backing out of it leaves
        // this screen open for another attempt.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
