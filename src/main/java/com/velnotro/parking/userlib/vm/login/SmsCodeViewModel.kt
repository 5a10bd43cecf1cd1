/*
 * An open base class for screens that send and verify SMS codes. getSmsCode requests a code for an
 * account and purpose, and checkVerificationCode confirms the code the user typed. Each request
 * shows the loader first and reports back through LiveData that the screen observes.
 */
package com.velnotro.parking.userlib.vm.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.httplib.https.action.IHttpAction

open class SmsCodeViewModel : BaseViewModel() {

    //是否已发送验证码
    val hasSentSmsCode = MutableLiveData<Boolean>()

    var sendVerificationCodeLiveData = MutableLiveData<JsonObject>()
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()

    var isVerCodeCorrect = MutableLiveData<Boolean>()//短信验证码是否正确

    fun getSmsCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        TSmartUser.getInstance().getCode(
            account,
            type,
            object : HttpUICallback<JsonObject>(sendVerificationCodeLiveData) {
            // Runs the base success handling first, then posts true to hasSentSmsCode so the
            // screen can react to the sent code.
            override fun onSuccess(
                action: IHttpAction,
                data: JsonObject?
            ) {
                super.onSuccess(action, data)
                hasSentSmsCode.postValue(true)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
            }
        })
    }

    //短信验证码是否正确
    fun checkVerificationCode(account: String, code: String, type: VerificationCodeType) {
        showLoading(true)
        TSmartUser.getInstance().checkCode(account, code, type, object : HttpUICallback<JsonObject>(checkVerificationCodeLiveData) {
            // Replaces the base success handling without calling super. It hides the loader itself
            // and reports success through isVerCodeCorrect, which only ever receives true.
            // Failures go to the base onFail.
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                showLoading(false)
                isVerCodeCorrect.postValue(true)
            }
        })
    }

    fun getSmsCodeV3(account: String, type: VerificationCodeType) {
        showLoading(true)
    }

}
