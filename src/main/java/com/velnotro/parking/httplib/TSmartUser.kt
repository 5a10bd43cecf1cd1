/*
 * Account API facade for the app user. Each call builds an ordered POST body and sends it through
 * doPost to TSmartEnvironment's user API, or hands login, logout, token refresh and login-state
 * queries to TSmartCore. It also keeps a list of TSUserObserver listeners. After a successful
 * user-info fetch, phone change, head-image edit or either account-info edit, it pushes the user
 * returned by TSmartCore.getTSUser() to every listener, then forwards success to the caller.
 * Failures pass straight through, and passwords are MD5-hashed before they leave the device.
 */
package com.velnotro.parking.httplib

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import com.velnotro.parking.httplib.api.BaseApi
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.httplib.entity.TSUser
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.interfaces.ITSmartUser
import com.velnotro.parking.httplib.observer.TSUserObserver
import com.velnotro.parking.httplib.utils.MD5
import kotlin.LazyThreadSafetyMode

/**
 * Process-wide singleton reached through the companion's instance, so every caller shares one
 * observer list.
 */
class TSmartUser : BaseApi(), ITSmartUser {

    /**
     * Listeners that receive the current TSUser after profile-changing calls succeed.
     * subscribeUserObserver keeps entries unique, so one observer is never called twice for the
     * same update.
     */
    private val tsUserObservers =  ArrayList<TSUserObserver>()

    override fun release() {
        tsUserObservers.clear()
    }

    @Synchronized
    override fun subscribeUserObserver(observer: TSUserObserver) {
        // Adding an observer that is already present does nothing, so repeated subscribe calls are
        // harmless.
        if (!tsUserObservers.contains(observer)) {
            tsUserObservers.add(observer)
        }
    }

    @Synchronized
    override fun unsubscribeUserObserver(observer: TSUserObserver) {
        // Removing an observer that was never added does nothing.
        if (tsUserObservers.contains(observer)) {
            tsUserObservers.remove(observer)
        }
    }

    @Synchronized
    override fun notifyUserObserver(data: TSUser) {
        // The loop walks a snapshot copy. A listener that unsubscribes inside responseUser runs on
        // the same thread and passes the reentrant lock, so iterating the live list would then
        // throw ConcurrentModificationException.
        tsUserObservers.toList().forEach {
            it.responseUser(data)
        }
    }

    companion object {
        /**
         * Built once on first access. SYNCHRONIZED mode makes threads that race on that first
         * access all receive the same object.
         */
        val instance: TSmartUser by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TSmartUser()
        }
        /**
         * The property's generated JVM getter is already getInstance(), so this function is
         * renamed to instance() to avoid a clashing signature.
         */
        @JvmName("instance") fun getInstance(): TSmartUser = instance
    }

    override fun init(context: Context) {

    }

    override fun appLogin(
        userName: String,
        password: String,
        callback: HttpFormatCallback<UserInfoEntity>
    ): IHttpAction {
        return TSmartCore.instance.tsLogin(userName, password, callback)
    }

    override fun getCode(
        userName: String,
        type: VerificationCodeType,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["phone"] = userName
        // The enum's type value is sent, not its name.
        params["type"] = type.type
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/getCode", params, callback)
    }

    override fun checkCode(
        userName: String,
        code: String,
        type: VerificationCodeType,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["phone"] = userName
        params["type"] = type.type
        params["code"] = code
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/verifyCode", params, callback)
    }

    override fun register(
        code: String,
        userName: String,
        password: String,
        countryId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["companyId"] = TSmartEnvironment.instance.companyId
        params["countryId"] = countryId
        params["userName"] = userName
        // Only the MD5 digest of the password is posted. register, modifyPassword and
        // fetchPassword all hash it the same way.
        params["password"] = MD5.encryptMD5(password)
        params["code"] = code
        // This joins the platform release string to the prefix with no separator. On Android 13
        // the value is "Android13".
        params["os"] = "Android${Build.VERSION.RELEASE}"

        // Registration also sends companyId from the environment, so accounts are tied to the
        // configured company.
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/register", params, callback)
    }

    override fun appLogout(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Same as the two-argument overload with a null device id.
        return appLogout(null, callback)
    }

    override fun appLogout(
        aliTagDeviceId: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        return TSmartCore.instance.appLogout(aliTagDeviceId, callback)
    }

    override fun needLogin() = TSmartCore.instance.needLogin()

    override fun isLogged() = TSmartCore.instance.isLogged()

    override fun tokenRefresh(): IHttpAction {
        return TSmartCore.instance.tokenRefresh()
    }

    override fun getTSUser() = TSmartCore.instance.getTSUser()
    /**
     * Property-style access to the same value as getTSUser() for Kotlin callers. It is read on
     * every access and never cached here.
     */
    val tsUser get() = getTSUser()

    override fun getUserInfo(callback: HttpFormatCallback<UserInfoEntity>): IHttpAction {
        // The caller's callback is wrapped so that observers can be notified on success before the
        // caller hears about it.
        return TSmartCore.instance.getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                // The response data is not read here. Observers get whatever TSmartCore currently
                // holds, and nobody is notified when that is null. The caller's onSuccess runs in
                // either case, after any notification.
                getTSUser()?.run {
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }
        })
    }

    override fun modifyAccount(
        userName: String,
        code: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["phone"] = userName
        params["code"] = code
        // The body carries only the new phone and the verification code.
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/updatePhone", params, object :
            HttpFormatCallback<JsonObject>() {
            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                getTSUser()?.run {
                    // The cached user's mobile is changed only after the server accepts the
                    // change, so a failed request leaves local state untouched. Observers then see
                    // the new number.
                    mobile = userName
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

        })
    }

    override fun isAccountDelete(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Posts an empty body, so the request itself carries no fields from this method.
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/isDelete", LinkedHashMap<String, Any?>(), callback)
    }

    override fun accountDelete(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/delete", LinkedHashMap<String, Any?>(), callback)
    }

    override fun modifyHeadImage(headImage: String, callback: HttpFormatCallback<String>): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["headImage"] = headImage
        // On success, observers get the cached user as returned by getTSUser(). This method does
        // not write headImage into it.
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/headImg/edit", params,object :
            HttpFormatCallback<String>() {
            override fun onSuccess(action: IHttpAction, data: String?) {
                getTSUser()?.run {
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

        })
    }

    /**
     * All five third-party fields are always sent, in the order they are inserted below.
     */
    override fun thirdBindAfterLogin(thirdId: String, type: String, thirdToken: String,thirdName: String,thirdHeadImg: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["type"] = type
        params["thirdId"] = thirdId
        params["thirdToken"] = thirdToken
        params["thirdName"] = thirdName
        params["thirdHeadImg"] = thirdHeadImg
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/thirdAccount/bindAfterLogin", params, callback)
    }

    override fun unbindThirdAccount(type: Int, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        // Here type is an Int, unlike the String type used when binding.
        params["type"] = type
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/thirdAccount/unbind", params, callback)
    }

    override fun modifyPassword(
        userName: String,
        code: String,
        password: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        // The body holds only the hashed password and the code. The userName argument is not put
        // into it.
        params["password"] = MD5.encryptMD5(password)
        params["code"] = code

        return doPost(TSmartEnvironment.instance.userApi, "/appUser/updatePassword", params, callback)
    }

    override fun checkQuickLogin(
        userName: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Asks whether quick login applies to this userName for the configured companyId.
        val params = LinkedHashMap<String, Any?>()
        params["companyId"] = TSmartEnvironment.instance.companyId
        params["userName"] = userName
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/quick/login/check", params, callback)
    }

    override fun fetchPassword(
        userName: String,
        code: String,
        password: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        params["phone"] = userName
        params["password"] = MD5.encryptMD5(password)
        params["code"] = code
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/fetchPwd", params, callback)
    }

    override fun saveLoginTime(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        // The map stays empty, so the request has no body fields.
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/loginTime/save", params, callback)
    }

    override fun getAddress(
        province: String,
        city: String,
        prefecture: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // All three region strings are sent as given, including empty strings.
        val params = LinkedHashMap<String, Any?>()
        params["province"] = province
        params["city"] = city
        params["prefecture"] = prefecture
        return doPost(TSmartEnvironment.instance.userApi, "/api/account/address/get", params, callback)
    }

    override fun editAccountInfo(sex: Int?, birthday: String?, nickName: String?, height: Float?, weight: Float?, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Only non-null arguments become fields, and LinkedHashMap keeps them in insertion order.
        // For example, editAccountInfo(1, null, "parker", null, null, cb) sends nickName="parker"
        // then sex=1, and nothing else.
        val params = LinkedHashMap<String, Any?>()
        if (nickName != null) {params["nickName"] = nickName}
        if (sex != null) {params["sex"] = sex}
        if (birthday != null) {params["birthday"] = birthday}
        if (height != null) {params["height"] = height}
        if (weight != null) {params["weight"] = weight}

        return doPost(TSmartEnvironment.instance.userApi, "/api/account/accountInfo/edit", params,object :
            HttpFormatCallback<JsonObject>() {
            // Observers are notified with the cached user, then the caller. This method does not
            // copy the edited values into that user.
            override fun onSuccess(
                action: IHttpAction,
                data: JsonObject?
            ){
                getTSUser()?.run {
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

        })
    }

    /**
     * An overload for address fields with the same skip-if-null rule. Calling it with all four
     * arguments null posts an empty body.
     */
    override fun editAccountInfo(address: String?, province: String?,city: String?,prefecture: String?,callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val params = LinkedHashMap<String, Any?>()
        if (address != null) {params["address"] = address}
        if (province != null) {params["province"] = province}
        if (city != null) {params["city"] = city}
        if (prefecture != null) {params["prefecture"] = prefecture}

        return doPost(TSmartEnvironment.instance.userApi, "/api/account/address/edit", params,object :
            HttpFormatCallback<JsonObject>() {
            override fun onSuccess(
                action: IHttpAction,
                data: JsonObject?
            ){
                // Same ordering as the other edits: notify observers first, then run the caller's
                // onSuccess.
                getTSUser()?.run {
                    notifyUserObserver(this)
                }
                callback.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback.onFail(action, message, code)
            }

        })
    }
}
