/*
 * Declares the application core. It is set up with an Application, an environment and a log flag,
 * and later released. The login, logout, token refresh, push-init and user-info requests each
 * return an IHttpAction handle and answer through a callback. Read-only accessors expose the
 * logged-in state, token, user, resources and operation centres. Kick-out events use a
 * subscribe/unsubscribe pair plus notifyKickObserver, which carries a message and a code. The
 * current operation-centre id is a plain string with a getter and setter.
 */
package com.velnotro.parking.httplib.interfaces

import android.app.Application

import com.google.gson.JsonObject
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.Environment
import com.velnotro.parking.httplib.entity.CenterInfoEntity
import com.velnotro.parking.httplib.entity.TSToken
import com.velnotro.parking.httplib.entity.TSUser
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.entity.UserResourceEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.observer.TSKickObserver

/**
 * - App核心类
 */
interface ITSmartCore {
    /**
     * - 初始化
     * @param application 全局唯一的Application
     * @param environment 环境
     * @param log 是否启用日志输出
     */
    fun init(application: Application, environment: Environment, log: Boolean)

    /**
     * - 释放
     */
    fun release()

    /**
     * - 用户登录
     * @param userName 用户名
     * @param password 密码
     * @param callback 回调
     */
    fun tsLogin(
        userName: String, password: String,
        callback: HttpFormatCallback<UserInfoEntity>
    ): IHttpAction

    /**
     * - 清除登录信息，退出登录
     */
    fun clearLoginInfo()

    /**
     * - 刷新token
     */
    fun tokenRefresh(): IHttpAction

    /**
     * - 是否登录
     */
    fun isLogged(): Boolean

    /**
     * - token
     */

    fun getTSToken(): TSToken?

    /**
     * - 当前登录用户信息
     */
    fun getTSUser(): TSUser?

    /**
     * - 登录后用户所拥有的资源
     */
    fun getCurrentResourceList(): List<UserResourceEntity>

    /**
     * - 是否需要登录，有无剩余登录次数
     */
    fun needLogin():Boolean

    /**
     * - 登录后的用户所在的运营中心
     */
    fun getCenterInfoList(): List<CenterInfoEntity>

    /**
     * - 订阅TS用户踢出事件
     */
    fun subscribeKickObserver(observer: TSKickObserver)

    /**
     * - 取消订阅TS用户踢出事件
     */
    fun unsubscribeKickObserver(observer: TSKickObserver)

    /**
     * - 通知订阅的TS用户踢出事件
     */
    fun notifyKickObserver(message:String?,code: Int)

    /**
     * - 根据标签删除设备信息
     * @param aliTagDeviceId 标签设备id
     * @param callback 回调
     */

    fun appLogout(aliTagDeviceId: String?,callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取用户信息
     */
    fun getUserInfo(callback: HttpFormatCallback<UserInfoEntity>):IHttpAction

    /**
     * 推送初始化
     */
    fun appPushInit(appId: String, deviceId: String, channel: String?,callback:HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 切换运营中心id
     */
    fun getCurrentOperationCenterId(): String
    /**
     * This is the setter paired with getCurrentOperationCenterId, and the interface places no
     * format rule on the id string.
     */
    fun setCurrentOperationCenterId(current: String)
}
