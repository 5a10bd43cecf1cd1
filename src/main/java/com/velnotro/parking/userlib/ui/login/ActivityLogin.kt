/*
 * Runs the login screen: it fills the account field from the saved value, shows a policy line with
 * two tappable links, and enables the login button only while the policy box is checked and both
 * fields hold non-blank text. A login tap passes the entered text to the view model's check; a
 * true value on canLogin then starts the real login, and a non-null loginLiveData value saves the
 * account and opens the home screen. The forgot-password screen is started through a result
 * launcher whose reply refills both fields.
 */
package com.velnotro.parking.userlib.ui.login

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.CommonWebPageActivity
import com.velnotro.parking.base.constant.Constant
import com.velnotro.parking.base.utils.RouterRuler
import com.velnotro.parking.base.utils.SPHelper
import com.velnotro.parking.base.utils.TextViewUtils
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.NoUnderLineSpan
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.ui.protocol.ProtocolActivity
import com.velnotro.parking.userlib.vm.login.LoginVm

@Route(path = "/user/LoginActivity")
class ActivityLogin : BaseActivity<LoginVm>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Registered as a property initializer so it exists before the activity starts, which the
     * result API requires. Only an OK result that carries data changes anything; then a missing
     * extra becomes an empty string and still overwrites that field.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.let { mIntent ->
                val account = mIntent.getStringExtra("account") ?: ""
                findViewById<InputLayoutView>(R.id.input_layout_account).setText(account)
                val password = mIntent.getStringExtra("password") ?: ""
                findViewById<InputLayoutView>(R.id.input_layout_password).setText(password)
            }
        }
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text = getString(R.string.user_login_top_title)
        // Prefills with the account stored after the last successful login in the loginLiveData
        // observer.
        findViewById<InputLayoutView>(R.id.input_layout_account).setText(SPHelper.getAccount())

        // Index 0 is the protocol link and opens ProtocolActivity with type 2; index 1 is the
        // privacy link and opens it with type 1.
        val spans = Array(2) {
            when (it) {
                0 -> {
                    object : NoUnderLineSpan(getString(R.string.user_login_top_title_hint_protocol), false) {
                        override fun onClick(widget: View) {
                            val intent = Intent(this@ActivityLogin, ProtocolActivity::class.java)
                            intent.putExtra("type", 2)
                            this@ActivityLogin.startActivity(intent)
                        }
                    }
                }
                else -> {
                    object : NoUnderLineSpan(getString(R.string.user_login_top_title_hint_privacy), false) {
                        override fun onClick(widget: View) {
                            val intent = Intent(this@ActivityLogin, ProtocolActivity::class.java)
                            intent.putExtra("type", 1)
                            this@ActivityLogin.startActivity(intent)
                        }
                    }
                }
            }
        }

        // Holds the same two texts as spans, in the same order, so index 0 is protocol and index 1
        // is privacy in both arrays.
        val ss = Array(2) {
            when (it) {
                0 -> {
                    getString(R.string.user_login_top_title_hint_protocol)
                }
                else -> {
                    getString(R.string.user_login_top_title_hint_privacy)
                }
            }
        }
        val sp = TextViewUtils.matcherSearchTitle(ContextCompat.getColor(this, R.color.colorAccent), getString(R.string.user_login_top_title_hint), false, ss, spans)
        findViewById<TextView>(R.id.text_policy).text = sp
        // Without LinkMovementMethod, taps on link-style spans in a TextView are not delivered, so
        // neither link would open.
        findViewById<TextView>(R.id.text_policy).movementMethod = LinkMovementMethod.getInstance()

        // Re-evaluates the button when only the box changes; the text watcher covers edits, and
        // both use the same rule.
        findViewById<CheckBox>(R.id.cb_policy).setOnCheckedChangeListener { _, isChecked ->
            findViewById<TextView>(R.id.btn_login).isEnabled = isChecked && !findViewById<InputLayoutView>(R.id.input_layout_account).text.isBlank() && !findViewById<InputLayoutView>(R.id.input_layout_password).text.isBlank()
        }

        findViewById<InputLayoutView>(R.id.input_layout_account).addTextChangedListener(textWatcher)
        findViewById<InputLayoutView>(R.id.input_layout_password).addTextChangedListener(textWatcher)
    }

    /**
     * Every edit to either field recomputes the button state. isBlank treats whitespace as empty,
     * so an account "abc" with a password of three spaces keeps the button disabled.
     */
    private val textWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            findViewById<TextView>(R.id.btn_login).isEnabled =
                findViewById<CheckBox>(R.id.cb_policy).isChecked && !findViewById<InputLayoutView>(R.id.input_layout_account).text.isBlank() && !findViewById<InputLayoutView>(R.id.input_layout_password).text.isBlank()
        }

    }

    override fun initLiveData() {
        findViewById<TextView>(R.id.tv_login_forget_psw).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_login).setOnClickListener(this)


        // A null or false value shows the error toast; only true sends the current field texts to
        // login.
        vm.canLogin.observe(this) {
            if (it != null && it) {
                vm.login(findViewById<InputLayoutView>(R.id.input_layout_account).text, findViewById<InputLayoutView>(R.id.input_layout_password).text)
            } else {
                playToast(R.string.user_login_account_or_password_error)
            }
        }

        // A null list does nothing; each entry with type 1 opens its URL, so several matches open
        // several pages.
        vm.userProtocolLiveData.observe(this) { protocols ->
            protocols?.forEach {
                if (it.type == 1) {
                    toH5Page(it.url, R.string.user_login_top_title_hint_protocol_h5_title)
                }
            }
        }

        // Same handling as the protocol list, but only entries with type 2 are opened.
        vm.privacyPolicyLiveData.observe(this) { protocols ->
            protocols?.forEach {
                if (it.type == 2) {
                    toH5Page(it.url, R.string.user_login_top_title_hint_privacy_h5_title)
                }
            }
        }

        // Any non-null value counts as success, and the account saved here is read back by initUi
        // the next time the screen opens.
        vm.loginLiveData.observe(this) {
            Log.i("UserLog", "$it")
            if (it != null) {
                SPHelper.setAccount(findViewById<InputLayoutView>(R.id.input_layout_account).text)
                RouterRuler.getInstance().startHomeActivity(this)
                playToast(getString(R.string.user_login_success))
            }
        }
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.tv_login_forget_psw -> {
                val intent = Intent(this, ActivityForgetPswFirst::class.java)
                // Sends the current account along so the next screen can start from it; the reply
                // comes back through launcher.
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).text)
                launcher.launch(intent)
            }
            R.id.btn_login -> {
                // A tap with the box unchecked stops here with a hint, so the view model is never
                // asked to check the input.
                if (!findViewById<CheckBox>(R.id.cb_policy).isChecked) {
                    playToast(getString(R.string.user_login_top_title_hint_toast))
                    return
                }
                vm.checkCanLogin(findViewById<InputLayoutView>(R.id.input_layout_account).text, findViewById<InputLayoutView>(R.id.input_layout_password).text)
            }
        }
    }

    /**
     * The title is a string resource id that is resolved here before being put in the intent.
     */
    private fun toH5Page(url: String, title: Int) {
        val intent = Intent(this, CommonWebPageActivity::class.java)
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_TITLE, resources.getString(title))
        intent.putExtra(Constant.KEY_FOR_WEB_PAGE_URL, url)
        startActivity(intent)
    }
    override fun initData() {

    }

    companion object {
        const val REQUEST_CODE_FORGET_PSW: Int = 100
        const val REQUEST_CODE_COUNTRY_REGION: Int = 101
        const val QQ_REQUEST_LOGIN: Int = 11101
    }
}
