/*
 * This is the first step of the forgotten-password flow. A click on the get-code button asks the
 * view model whether the entered account may request a code. A true answer from the view model
 * then requests a forget-password SMS code. When the view model reports that the code was sent,
 * the second step opens with request code 100. If that step returns OK with a password, this
 * screen hands the account and password back to its own caller and closes.
 */
package com.velnotro.parking.userlib.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.GetSmsCodeVM

class ActivityForgetPswFirst : BaseActivity<GetSmsCodeVM>() {

    lateinit var account : String

    override fun getCenterLayoutId(): Int = R.layout.activity_forget_psw_first


    override fun initData() {
        // A missing extra becomes an empty string, so the lateinit field is always set before use.
        account = intent.getStringExtra("account") ?: ""
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(account)
    }

    override fun initUi() {
        // 标题栏
        mTitleBar?.let {
            it.setLeftDrawable(R.drawable.login_back_icon_black)
        }
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_forget_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).visibility = View.GONE
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)

        // The emitted value is not inspected: each emission shows the toast and opens the second
        // step.
        vm.hasSentSmsCode.observe(this) {
            playToast(getString(R.string.user_ver_code_has_send))
            // 去验证码校验页
            Intent(this, ActivityForgetPswSecond::class.java).apply {
                // This reads the field's current text, not the initial extra, so any edits the
                // user made are what get passed on.
                putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                startActivityForResult(this, 100)
            }
        }

        // The code is requested only when the check result is true. False or null leaves the
        // screen idle.
        vm.isBtnClickable.observe(this) {
            // 要获取验证码
            if (it != null && it) {
                vm.getSmsCode(findViewById<InputLayoutView>(R.id.input_layout_account).text,
                    VerificationCodeType.FORGET_PASSWORD)
            }
        }
    }

    override fun onClickView(v: View) {
        super.onClick(v)

        when(v.id) {
            R.id.btn_get_code -> {
                vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).text)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This matches request code 100 used when the second step was started. Any other result is
        // ignored and the screen stays open.
        if (requestCode == 100 &&
            resultCode == Activity.RESULT_OK
            && data != null) {
            // The password can be null if the returning step did not include it. It is forwarded
            // unchanged.
            val password = data.getStringExtra("password")
            Intent().apply {
                putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                putExtra("password", password)
                setResult(Activity.RESULT_OK, this)
            }
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
