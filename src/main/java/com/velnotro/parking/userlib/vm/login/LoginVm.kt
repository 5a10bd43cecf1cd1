/*
 * Holds the login screen state: local checks that account and password are filled in, the login
 * request, sending a verification code and checking a code the user entered. Server calls return
 * at once, and their results arrive through callbacks that post into the LiveData fields the
 * screen observes. getSmsCode handles its own callback and dismisses the loading dialog on both
 * success and failure, while the other requests pass a LiveData to HttpUICallback.
 */
package com.velnotro.parking.userlib.vm.login

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.utils.CloudErrorDes
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.TSErrorCode
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.httplib.entity.TSProtocol
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.userlib.R

class LoginVm : BaseViewModel() {
    //是否已获取验证码
    val hasSentSmsCode = MutableLiveData<Boolean>()

    //检验验证码是否有效
    var checkVerificationCodeLiveData = MutableLiveData<JsonObject>()

    //验证码是否正确
    var isVerCodeCorrect = MutableLiveData<Boolean>()

    //登录数据
    var loginLiveData = MutableLiveData<UserInfoEntity>()

    //是否可以登录
    val canLogin = MutableLiveData<Boolean>()

    //密码是否正确
    var checkPwdValue = MutableLiveData<Boolean>()

    //用户协议
    val userProtocolLiveData = MutableLiveData<List<TSProtocol>>()

    //隐私协议
    val privacyPolicyLiveData = MutableLiveData<List<TSProtocol>>()

    /**
     * 登录
     */
    fun login(account: String, password: String) {
        showLoading(true)
        // The empty HttpUICallback subclass is given loginLiveData as the target for the login
        // result.
        TSmartCore.getInstance().tsLogin(account, password, object : HttpUICallback<UserInfoEntity>(loginLiveData) {})
    }

    /**
     * 验证账号和密码是否为空
     */
    fun checkCanLogin(account: String, password: String) {
        // The account is checked before the password, so only the first missing field is reported.
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.user_login_password_empty)
            return
        }
        // Past the two guards this is always true, so canLogin only ever receives true.
        val canLogin = !TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)
        this.canLogin.postValue(canLogin)
    }

    /**
     * 获取验证码
     */
    fun getSmsCode(account: String, type: VerificationCodeType) {
        showLoading(true)
        // A plain HttpFormatCallback is used here so that failure codes can be mapped to specific
        // messages.
        TSmartUser.getInstance().getCode(account, type, object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                hasSentSmsCode.postValue(true)
                DialogUtil.dismissLoading()
            }

            override fun onFail(action: IHttpAction, error: String?, errorCode: Int) {
                // The dialog is dismissed before any toast, so it closes in every failure branch.
                DialogUtil.dismissLoading()
                // Two account-state codes get fixed messages; any other code goes to CloudErrorDes
                // together with the server's error text.
                when (errorCode) {
                    TSErrorCode.ACCOUNT_NON_EXISTENT.code -> {
                        showToast("账号不存在")
                    }

                    TSErrorCode.ACCOUNT_EXIST.code -> {
                        showToast("账号已存在")
                    }

                    else -> {
                        CloudErrorDes.showErrorDes(errorCode, error)
                    }
                }
            }
        })
    }

    fun checkVerificationCode(account: String, code: String, type: VerificationCodeType) {
        TSmartUser.getInstance().checkCode(account, code, type,
            object : HttpUICallback<JsonObject>(checkVerificationCodeLiveData) {
                // This override does not call super, so on success only isVerCodeCorrect receives
                // true and the base class's own success handling is skipped.
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    isVerCodeCorrect.postValue(true)
                }
            })
    }

    private fun login2(account: String, password: String) {
    }

    /**
     * 用户协议
     */
    fun getUserProtocol() {

    }

    /**
     * 隐私协议
     */
    fun getPrivacyPolicy() {
    }

}
