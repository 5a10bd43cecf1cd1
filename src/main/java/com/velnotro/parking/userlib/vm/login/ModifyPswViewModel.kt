/*
 * Checks a new password on the device and then resets it with an SMS code. Because the class
 * extends SmsCodeViewModel, the same instance can request and check the code before calling
 * modifyPwdByCode.
 */
package com.velnotro.parking.userlib.vm.login

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.utils.UserVerifyUtil
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.userlib.R

class ModifyPswViewModel: SmsCodeViewModel() {

    var resetPasswordLiveData = MutableLiveData<JsonObject>()
    var canClickSureBtn = MutableLiveData<Boolean>()

    /**
     * This can only enable the confirm button. An empty or badly formatted password shows a toast
     * and returns without posting false, so an earlier true stays in canClickSureBtn.
     */
    fun checkBtnClickable(password: String) {
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        //验证新密码
        val check = UserVerifyUtil.isPassword(password)
        if (!check) {
            //密码不合法
            showToast(R.string.user_psw_format_error)
            return
        }
        canClickSureBtn.postValue(true)
    }

    //通过验证码修改密码
    fun modifyPwdByCode(
        account: String,
        newPassword: String,
        code: String
    ) {
        showLoading(true)
        // The code is passed before the new password, which is the reverse of this method's
        // parameter order.
        TSmartUser.getInstance().modifyPassword(account, code, newPassword, object : HttpUICallback<JsonObject>(resetPasswordLiveData) {})
    }

}
