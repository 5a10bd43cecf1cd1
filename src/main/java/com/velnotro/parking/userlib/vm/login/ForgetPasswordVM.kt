/*
 * Backs the password reset flow: checkPassword validates a new password locally and signals
 * acceptance through passwordRight, while forgotPassword sends account, verification code and new
 * password to the server and hands resetPasswordLiveData to the callback for the result.
 */
package com.velnotro.parking.userlib.vm.login

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.utils.UserVerifyUtil
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.userlib.R

/**
 * 忘记密码
 */
class ForgetPasswordVM : BaseViewModel() {
    var passwordRight = MutableLiveData<Boolean>()
    var resetPasswordLiveData = MutableLiveData<JsonObject>()


    /**
     * 验证密码
     */
    fun checkPassword(password: String) {
        // An empty password gets its own message and stops before the format check.
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        if (!UserVerifyUtil.isPassword(password)) {
            showToast(R.string.user_psw_format_error)
        } else {
            // Only true is ever posted; a rejected password is reported by toast alone.
            passwordRight.postValue(true)
        }
    }

    /**
     * 忘记密码
     */
    fun forgotPassword(account: String, newPassword: String, code: String) {
        showLoading(true)
        TSmartUser.getInstance().fetchPassword(account, code, newPassword,
            object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }

}
