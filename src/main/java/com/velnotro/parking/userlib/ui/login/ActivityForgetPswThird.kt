/*
 * This is the final step of the forgotten-password flow. It takes the account and verified code
 * from the intent. On confirm, it has the view model check the new password. A passing check
 * submits the reset with the account, password and code. Once a non-null reset result arrives, the
 * screen shows a toast, returns the new password as RESULT_OK and closes.
 */
package com.velnotro.parking.userlib.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.ForgetPasswordVM

class ActivityForgetPswThird : BaseActivity<ForgetPasswordVM>() {

    lateinit var account : String
    lateinit var code : String


    override fun getCenterLayoutId(): Int = R.layout.activity_forget_psw_third


    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        // A missing extra becomes an empty string rather than leaving the lateinit field unset.
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        // 标题栏
        mTitleBar?.let {
            it.setLeftDrawable(R.drawable.login_back_icon_black)
        }
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)

    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)

        // The reset is submitted only when the password check yields true.
        vm.passwordRight.observe(this) {
            if (it != null && it) {
                vm.forgotPassword(account, findViewById<InputLayoutView>(R.id.input_layout_password).text, code)
            }
        }

        vm.resetPasswordLiveData.observe(this) {
            // Any non-null value counts as success. Its contents are not read.
            if (it != null) {
                playToast(getString(R.string.user_reset_password_success))
                Intent().apply {
                    // The password is read from the field at this moment and returned to the
                    // second step.
                    putExtra("password", findViewById<InputLayoutView>(R.id.input_layout_password).text)
                    setResult(Activity.RESULT_OK, this)
                }
                finish()
            }
        }
    }

    override fun onClickView(v: View) {
        super.onClick(v)

        when(v.id) {
            R.id.btn_sure -> {
                vm.checkPassword(findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        }
    }
}
