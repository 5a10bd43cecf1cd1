/*
 * Runs the personal-info screen's two server calls, logout and fetching the current user. Each
 * call hands its own LiveData to an HttpUICallback, and the screen observes that LiveData.
 */
package com.velnotro.parking.userlib.vm.login

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.entity.UserInfoEntity

class PersonalMessageVM: BaseViewModel() {

    var logoutResult = MutableLiveData<JsonObject>()
    val userInfoLiveData = MutableLiveData<UserInfoEntity>()
    //退出当前登录账号
    fun logout() {
        // Only logout shows the loader before its request; getUserInfo does not.
        showLoading(true)
        TSmartUser.getInstance().appLogout(object : HttpUICallback<JsonObject>(logoutResult) {})
    }

    fun getUserInfo() {
        TSmartCore.getInstance().getUserInfo(object : HttpUICallback<UserInfoEntity>(userInfoLiveData) {})
    }
}
