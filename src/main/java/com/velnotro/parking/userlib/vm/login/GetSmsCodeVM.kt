/*
 * Checks the account, phone number or email entered before a verification code is requested, and
 * reports through isBtnClickable whether the code button may be enabled. Each check shows a toast
 * for empty or malformed input and posts true only when it accepts the input.
 */
package com.velnotro.parking.userlib.vm.login

import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.utils.UserVerifyUtil
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.userlib.R

open class GetSmsCodeVM : SmsCodeViewModel() {

    private var mSlideCheckHttpTask: IHttpAction? = null

    var slideCheckLiveData = MutableLiveData<JsonObject>()
    var isBtnClickable = MutableLiveData<Boolean>()

    /**
     * 验证账号是否为空，以修改按钮是否可用
     */
    fun checkVerCodeBtnClickable(account: String) {
        // Empty input returns early with a toast, so observers of isBtnClickable get no update in
        // that case.
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        val canClick = !TextUtils.isEmpty(account)
        if (!canClick) {
            showToast(R.string.user_login_account_format_error)
        }
        isBtnClickable.postValue(canClick)
    }

    /**
     * 验证手机号是否合法
     */
    fun checkPhone(phone: String) {
        if (TextUtils.isEmpty(phone)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        // Example: "abc" is not empty but fails the mobile number check, so the format toast
        // appears and nothing is posted.
        val canClick = !TextUtils.isEmpty(phone) && UserVerifyUtil.isMobileNumber(phone)
        if (!canClick) {
            showToast(R.string.user_login_phone_format_error)
        } else {
            isBtnClickable.postValue(true)
        }
    }

    /**
     * 验证邮箱是否合法
     */
    fun checkEmail(email: String) {
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.user_login_account_empty)
            return
        }
        val canClick = !TextUtils.isEmpty(email) && UserVerifyUtil.isEmail(email)
        // A rejected email leaves isBtnClickable at its last value instead of posting false.
        if (!canClick) {
            showToast(R.string.user_login_email_format_error)
        } else {
            isBtnClickable.postValue(true)
        }
    }

}
