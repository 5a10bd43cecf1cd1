/*
 * Holds the signed-in user's session as a lazily created singleton and issues the user-service
 * requests for login, user info, logout, token refresh and push device registration through the
 * inherited doPost. Login is a two-step chain: the login callback keeps the returned token in
 * memory, then requests user info, whose callback persists the user and operation-center list via
 * saveLoginData. Session state lives in tsUser, mirrored to one row of the user DAO, and changes
 * are announced as login and logout events on the event bus. init must run before any request,
 * since it wires the environment, database, global HTTP callback and event bus.
 */
package com.velnotro.parking.httplib

import android.app.Application
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonObject
import com.velnotro.parking.httplib.api.BaseApi
import com.velnotro.parking.httplib.callback.GlobalHttpCallback
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.Environment
import com.velnotro.parking.httplib.dao.CoreDaoManager
import com.velnotro.parking.httplib.entity.CenterInfoEntity
import com.velnotro.parking.httplib.entity.TSToken
import com.velnotro.parking.httplib.entity.TSUser
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.entity.UserResourceEntity
import com.velnotro.parking.httplib.event.TSEvent
import com.velnotro.parking.httplib.event.TSEventBus
import com.velnotro.parking.httplib.event.TSEventObserver
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.interfaces.ITSmartCore
import com.velnotro.parking.httplib.observer.TSKickObserver
import com.velnotro.parking.httplib.utils.MD5
import kotlin.LazyThreadSafetyMode

class TSmartCore : BaseApi(), ITSmartCore, TSEventObserver {
    /**
     * Read only by init, so host and port must be assigned before init is called to take effect.
     */
    var mBaseHost: String? = null
    var mBasePort: String? = null
    /**
     * Current session user; it stays null when the DAO session is unavailable during init and
     * becomes null again after clearLoginInfo.
     */
    var tsUser: TSUser? = null
        private set
    // 是否已登录系统
    private var isLogged = false
    // 当前操作运营中心id
    @get:JvmName("operationCenterId") @set:JvmName("operationCenterId")
    var currentOperationCenterId: String = ""
    // 运营中心信息列表
    @get:JvmName("centerInfos")
    val centerInfoList: ArrayList<CenterInfoEntity> = arrayListOf()

    companion object {
        // The synchronized lazy delegate builds one shared instance on first access; getInstance
        // under its JvmName hands Java callers that same object.
        val instance: TSmartCore by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { TSmartCore() }
        @JvmName("instance") fun getInstance(): TSmartCore = instance
    }
    /**
     * Kick observers without duplicates; subscribe, unsubscribe and notify all lock this instance.
     */
    private val tsKickObservers = arrayListOf<TSKickObserver>()
    //----------------------------------------INIT START----------------------------------------//
    // init
    override fun init(application: Application, environment: Environment, log: Boolean) {
        // The preset host and port go to the environment first, because every request below takes
        // its base address from TSmartEnvironment.userApi.
        TSmartEnvironment.instance.init(application, environment, log, mBaseHost, mBasePort)
        // init daoSession
        CoreDaoManager.init(application)
        // init global http callback
        TSmartHttpManager.instance.setHttpGlobalCallback(globalHttpCallback)
        TSEventBus.getDefault().init()
        // Subscribes this object so onEvent runs tokenRefresh whenever a refresh event is posted.
        TSEventBus.getDefault().register("EVENT_TYPE_NOTIFY_TOKEN_REFRESH", this)
        // A null DAO session leaves tsUser null; an empty table yields a fresh TSUser; otherwise
        // the first stored row is restored.
        val users = CoreDaoManager.daoSession?.tsUserDao?.loadAll()
        tsUser = users?.getOrElse(0) { TSUser() }?.also {
            // A stored token re-announces the login at startup, but isLogged stays false until
            // saveLoginData runs again.
            if (!TextUtils.isEmpty(it.tsToken?.token)) {
                // login
                TSEventBus.getDefault().post(TSEvent("EVENT_TYPE_APP_LOGIN", it))
            }
        }
    }

    // close stop
    override fun release() {
        // Releases the global HTTP callback and the event bus set up in init and drops all kick
        // observers.
        globalHttpCallback.release()
        tsKickObservers.clear()
        TSEventBus.getDefault().release()
    }

    @Synchronized
    override fun subscribeKickObserver(observer: TSKickObserver) {
        // The contains check keeps each observer registered at most once, so it is notified once
        // per kick.
        if (!tsKickObservers.contains(observer)) tsKickObservers.add(observer)
    }

    @Synchronized
    override fun unsubscribeKickObserver(observer: TSKickObserver) {
        if (tsKickObservers.contains(observer)) tsKickObservers.remove(observer)
    }

    @Synchronized
    override fun notifyKickObserver(message: String?, code: Int) {
        // Iterates a snapshot, so an observer that unsubscribes inside responseKick does not
        // disturb the loop, and the reentrant lock lets that nested call proceed on the same
        // thread.
        tsKickObservers.toList().forEach {
            it.responseKick(message, code)
        }
    }

    override fun appLogout(
        aliTagDeviceId: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Logout sends no body parameters; the session is cleared locally only after the server
        // reports success, in getLogoutCallback.
        val params = linkedMapOf<String, Any>()
        return doPost(
            TSmartEnvironment.instance.userApi,
            "/appUser/logout",
            params,
            getLogoutCallback(callback)
        )
    }

    override fun tokenRefresh(): IHttpAction {
        val params = linkedMapOf<String, Any>()
        val headerParams = hashMapOf<String, String>()
        // The refresh token, not the access token, is sent as Authorization; with no user or no
        // refresh token the header is omitted.
        tsUser?.tsToken?.refreshToken?.let { headerParams["Authorization"] = it }
        Log.i("TokenLog", "tokenRefresh")
        return doPost(
            TSmartEnvironment.instance.userApi,
            "/appUser/refreshToken",
            headerParams,
            params,
            true,
            object : HttpFormatCallback<TSToken>() {
                override fun onSuccess(action: IHttpAction, data: TSToken?) {
                    Log.i("TokenLog", "更新token onSuccess $tsUser")
                    tsUser?.let {
                        Log.i("TokenLog","更新token ${data?.token}")
                        // A null payload keeps the old token; a new one replaces it and is written
                        // back so the next init restores it.
                        if (data != null) {
                            it.tsToken = data
                            CoreDaoManager.daoSession?.tsUserDao?.insertOrReplace(it)
                        }
                    }
                    // Login is re-announced only when an access token now exists, letting
                    // listeners pick up the new token.
                    if (null != tsUser && null != tsUser?.tsToken && null != tsUser?.tsToken?.token) {
                        TSEventBus.getDefault()
                            .post(
                                TSEvent(
                                    "EVENT_TYPE_APP_LOGIN",
                                    tsUser
                                )
                            )
                    }
                }



                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                }
            })
    }

    override fun getUserInfo(callback: HttpFormatCallback<UserInfoEntity>): IHttpAction {
        val params = linkedMapOf<String, Any>()
        return doPost(
            TSmartEnvironment.instance.userApi,
            "/appUser/getInfo",
            params,
            getUserCallback(callback)
        )
    }

    override fun appPushInit(
        appId: String,
        deviceId: String,
        channel: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["deviceId"] = deviceId
        params["appId"] = appId
        channel?.let { params["channel"] = it }
        // appType is always sent as 0, and channel only when it is non-null.
        params["appType"] = 0
        return doPost(
            TSmartEnvironment.instance.userApi,
            "/appUser/message/report/deviceId",
            params,
            callback
        )
    }

    override fun needLogin(): Boolean {
        // True when there is no user, no token, or a null or empty refresh token; the access token
        // is not checked.
        return tsUser?.tsToken?.refreshToken.isNullOrEmpty()
    }

    override fun isLogged(): Boolean = isLogged

    override fun getTSToken(): TSToken? = tsUser?.tsToken
    /**
     * The JvmName keeps this property's getter from colliding with getTSToken on the JVM.
     */
    @get:JvmName("tsTokenValue") val TSToken get() = getTSToken()

    override fun getTSUser(): TSUser? = tsUser

    /**
     * Memory and the stored row are wiped before the logout event is posted, so listeners already
     * see no user.
     */
    override fun clearLoginInfo() {
        tsUser = null
        isLogged = false
        CoreDaoManager.daoSession?.tsUserDao?.deleteAll()
        TSEventBus.getDefault().post(TSEvent("EVENT_TYPE_APP_LOGOUT"))

    }

    /**
     * The centerInfos and operationCenterId JvmNames on the properties keep their JVM getters
     * apart from these interface methods.
     */
    override fun getCenterInfoList(): List<CenterInfoEntity> = centerInfoList

    override fun getCurrentOperationCenterId(): String = currentOperationCenterId

    override fun setCurrentOperationCenterId(current: String) {
        currentOperationCenterId = current
    }

    /**
     * JvmName keeps this property's getter from colliding with getCurrentResourceList.
     */
    @get:JvmName("resourceList") val currentResourceList get() = getCurrentResourceList()
    override fun getCurrentResourceList(): List<UserResourceEntity> {
        if (centerInfoList.isEmpty()) return emptyList()
        // An unmatched current id falls back to the first center: with centers A and B and an id
        // matching neither, A's resources are returned.
        val entity = centerInfoList.find {
            it.operationCenterId == currentOperationCenterId
        } ?: centerInfoList[0]
        return entity.resourceList
    }

    //----------------------------------------INIT END----------------------------------------//
    //----------------------------------------内部方法 START----------------------------------------//
    private fun saveLoginData(userInfoEntity: UserInfoEntity) {
        // 未登录变更为登录状态
        isLogged = true
        // Deleting every row before inserting keeps at most one stored user, which is why init
        // reads index 0.
        CoreDaoManager.daoSession?.tsUserDao?.deleteAll()
        // 初始化运营中心信息列表
        centerInfoList.clear()
        centerInfoList.addAll(userInfoEntity.centerInfoList)
        // With choiceFlag values 0, 1, 0 the second center becomes current; if none equals 1, the
        // first one does.
        if (centerInfoList.isNotEmpty()) {
            // 取choiceFlag为1的运营中心；若没有，则取第一条数据中的operationCenterId
            val defaultOperationCenter = centerInfoList.find { it.choiceFlag == 1 } ?: centerInfoList[0]
            currentOperationCenterId = defaultOperationCenter.operationCenterId
        }
        // An existing user is reused so the token set by the login callback survives; only id,
        // name and mobile are overwritten.
        tsUser = tsUser?: TSUser()
        tsUser?.userId = userInfoEntity.userInfo.userId
        tsUser?.username = userInfoEntity.userInfo.username
        tsUser?.mobile = userInfoEntity.userInfo.mobile
        CoreDaoManager.daoSession?.tsUserDao?.insertOrReplace(tsUser)
        // The login event fires only when a token exists, so fetching user info without a prior
        // login announces no session.
        if(null!= tsUser && null !=tsUser?.tsToken && null != tsUser?.tsToken?.token){
            TSEventBus.getDefault().post(TSEvent("EVENT_TYPE_APP_LOGIN", tsUser))
        }
    }
    //----------------------------------------内部方法 END-------------------------------------------//
    //----------------------------------------HTTP CALLBACK START----------------------------------------//

    private fun getLoginCallback(callback: HttpFormatCallback<UserInfoEntity>) =
        object : HttpFormatCallback<TSToken>() {
            override fun onSuccess(action: IHttpAction, data: TSToken?) {
                // The token is held only in memory here; it is persisted when saveLoginData runs
                // after user info arrives, so a failed getUserInfo leaves it unsaved.
                tsUser = tsUser?: TSUser()
                tsUser?.tsToken = data
                // 获取用户信息
                getUserInfo(callback)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // A login failure goes straight to the caller and no user-info request is made.
                callback.onFail(action, message, code)
            }
        }

    private fun getUserCallback(callback: HttpFormatCallback<UserInfoEntity>?) =
        object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                // A null payload is saved as an empty UserInfoEntity, so isLogged still turns
                // true, while the caller receives the original null.
                saveLoginData(data ?: UserInfoEntity())
                callback?.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                callback?.onFail(action, message, code)
            }
        }

    private fun getLogoutCallback(callback: HttpFormatCallback<JsonObject>?) =
        object : HttpFormatCallback<JsonObject>() {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                // The local session is cleared before the caller hears of success.
                clearLoginInfo()
                callback?.onSuccess(action, data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // On failure the local session stays as it was.
                callback?.onFail(action, message, code)
            }
        }


    override fun tsLogin(
        userName: String,
        password: String,
        callback: HttpFormatCallback<UserInfoEntity>
    ): IHttpAction {
        val params = linkedMapOf<String, Any>()
        params["user"] = userName
        // The password is replaced by its MD5 digest before it goes into the request.
        params["password"] = MD5.encryptMD5(password)
        // The returned action covers only the login request; the follow-up getUserInfo action is
        // not returned.
        return doPost(
            TSmartEnvironment.instance.userApi,
            "/appUser/login",
            params,
            getLoginCallback(callback)
        )
    }

    override fun onEvent(event: TSEvent) {
        // Only the token-refresh event registered in init triggers work; any other event type is
        // ignored.
        if(event.eventType.equals("EVENT_TYPE_NOTIFY_TOKEN_REFRESH")){
           tokenRefresh()
        }
    }

    /**
     * Although declared last, this property is initialized at construction, so it exists before
     * init hands it to the HTTP manager; release frees it.
     */
    private val globalHttpCallback = GlobalHttpCallback()

    //--------------------------------------------HTTP CALLBACK END--------------------------------------------//
}
