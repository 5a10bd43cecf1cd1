/*
 * Sends a new phone number or email together with its verification code after showing the loading
 * indicator, and hands modifyLiveData to the callback for the server result.
 */
package com.velnotro.parking.userlib.vm.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.TSmartUser

/**
 * 修改手机号 or 邮箱
 */
class ModifyPhoneOrEmailVM : SmsCodeViewModel() {
    var modifyLiveData = MutableLiveData<JsonObject>()

    /**
     * 修改手机号或邮箱
     */
    fun modifyPhoneOrEmail(account: String, code: String) {
        showLoading(true)
        TSmartUser.getInstance().modifyAccount(account, code,
            object : HttpUICallback<JsonObject>(modifyLiveData) {})
    }
}
