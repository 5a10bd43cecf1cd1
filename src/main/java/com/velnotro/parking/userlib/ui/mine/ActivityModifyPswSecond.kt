/*
 * Runs the last step of the password change, taking the account and the verified code from the
 * extras. The sure button asks the view model to check the new password. A true canClickSureBtn
 * sends modifyPwdByCode with the account, the new password and the code. A non-null
 * resetPasswordLiveData returns RESULT_OK with the password extra to the calling screen.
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
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.login.ModifyPswViewModel

class ActivityModifyPswSecond : BaseActivity<ModifyPswViewModel>() {

    lateinit var account: String
    lateinit var code: String

    /**
     * The activity_forget_psw_third layout is reused here, so every view id read in this class
     * must exist in it.
     */
    override fun getCenterLayoutId(): Int = R.layout.activity_forget_psw_third

    override fun initData() {
        account = intent.getStringExtra("account") ?: ""
        code = intent.getStringExtra("code") ?: ""
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_reset_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).text = getString(R.string.user_login_reset_psw_sub_title)
    }

    override fun initLiveData() {
        // Registered here rather than in initUi. The click only validates the password, and the
        // request itself is sent from the canClickSureBtn observer.
        findViewById<Button>(R.id.btn_sure).setOnClickListener(this)

        vm.canClickSureBtn.observe(this, Observer {
            if (it != null && it) vm.modifyPwdByCode(account, findViewById<InputLayoutView>(R.id.input_layout_password).text, code)
        })

        vm.resetPasswordLiveData.observe(this, Observer {
            if (it != null) {
                // The password is read from the input at the moment the reset succeeds and
                // returned under the password key.
                val intent = Intent().putExtra("password", findViewById<InputLayoutView>(R.id.input_layout_password).text)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.btn_sure -> {
                vm.checkBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        }
    }

}
