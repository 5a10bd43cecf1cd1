package com.velnotro.parking.httplib.interfaces

import android.content.Context

import com.google.gson.JsonObject
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.VerificationCodeType
import com.velnotro.parking.httplib.entity.TSUser
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.observer.TSUserObserver

/**
 * - 用户管理
 */
interface ITSmartUser {
    /**
     * - 初始化
     * @param context 上下文
     */
    fun init(context: Context)

    /**
     * - 释放
     */
    fun release()

    /**
     * - app登录
     * @param userName 用户名
     * @param password 密码
     * @param callback 回调
     */
    fun appLogin(userName: String, password: String,
        callback: HttpFormatCallback<UserInfoEntity>): IHttpAction

    /**
     * - 根据标签删除设备信息
     * @param aliTagDeviceId 标签设备id
     * @param callback 回调
     */
    fun appLogout(aliTagDeviceId: String?,
                  callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * - 退出登录
     * @param callback 回调
     */
    fun appLogout(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * - 查询验证码
     * @param userName 用户名
     * @param type 验证码类型 参考VerificationCodeType
     * @param callback 回调
     */
    fun getCode(
        userName: String, type: VerificationCodeType,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 验证码校验
     * @param userName 用户名
     * @param code 验证码
     * @param type 验证码类型 参考VerificationCodeType
     * @param callback 回调
     */
    fun checkCode(
        userName: String, code: String, type: VerificationCodeType,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 用户注册
     * @param code 验证码
     * @param userName 用户名
     * @param password 密码
     * @param countryId 国家ID
     * @param callback 回调
     */
    fun register(
        code: String, userName: String,
        password: String, countryId: String,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 修改密码
     * @param userName 用户名
     * @param code 验证码
     * @param password 新密码
     * @param callback 回调
     */
    fun modifyPassword(
        userName: String, code: String, password: String,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 更换手机号
     * @param userName 用户名
     * @param code 验证码
     * @param callback 回调
     */
    fun modifyAccount(
        userName: String, code: String,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 忘记密码
     * @param userName 用户名
     * @param code 验证码
     * @param password 新密码
     * @param callback 回调
     */
    fun fetchPassword(
        userName: String, code: String,
        password: String, callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 修改头像
     * @param headImage 头像
     * @param callback 回调
     */
    fun modifyHeadImage(
        headImage: String,
        callback: HttpFormatCallback<String>
    ):IHttpAction

    /**
     * - 保存登录时间
     * @param callback 回调
     */
    fun saveLoginTime( callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 修改用户信息
     * @param birthday 生日
     * @param nickName 昵称
     * @param height 身高
     * @param weight 体重
     * @param sex 性别
     * @param callback 回调
     */
    fun editAccountInfo(
        sex: Int?, birthday: String?, nickName: String?,height: Float?,weight: Float?,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 修改用户地址
     * @param address 地址
     * @param prefecture 地级
     * @param province 省级
     * @param city 市级
     * @param callback 回调
     */
    fun editAccountInfo(
        address: String?,province: String?, city: String?,prefecture: String?,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
     * - 获取用户地址
     * @param prefecture 地级
     * @param province 省级
     * @param city 市级
     * @param callback 回调
     */
    fun getAddress(
        province: String, city: String,prefecture: String,
        callback: HttpFormatCallback<JsonObject>
    ):IHttpAction

    /**
    * - 绑定第三方账号并登陆
    * @param thirdId    第三方账号id
    * @param type       第三方账号类型(1微信,2微博,3QQ)
    * @param thirdToken 第三方的token
    * @param thirdName  第三方账号名称
    * @param thirdHeadImg 第三方头像
    * @param callback 回调
    */
    fun thirdBindAfterLogin(thirdId: String, type: String,
                                    thirdToken: String, thirdName: String,
                                    thirdHeadImg: String,
                                    callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 解绑第三方账号
     * @param type    第三方账号类型
     * @param callback 回调
     */
    fun unbindThirdAccount(type:Int, callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 快速登录校验
     * @param userName   电话号码
     * @param callback 回调
     */
    fun checkQuickLogin(userName:String,callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 注销用户
     * @param callback 回调
     */
    fun accountDelete(callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 判断账号能否注销
     * @param callback 回调
     */
    fun isAccountDelete(callback: HttpFormatCallback<JsonObject>):IHttpAction

    /**
     * - 是否登录
     */
    fun isLogged(): Boolean

    /**
     * - 当前登录用户信息
     */
    fun getTSUser(): TSUser?

    /**
     * - 是否需要登录
     */
    fun needLogin():Boolean

    /**
     * - 订阅TS用户变更事件
     */
    fun subscribeUserObserver(observer: TSUserObserver)

    /**
     * - 取消订阅TS用户变更事件
     */
    fun unsubscribeUserObserver(observer: TSUserObserver)

    /**
     * - 通知订阅的TS用户变更事件
     */
    fun notifyUserObserver(data: TSUser)

    /**
     * 刷新token
     */
    fun tokenRefresh():IHttpAction

    /**
     * * 获取用户信息
     */
    fun getUserInfo(callback: HttpFormatCallback<UserInfoEntity>):IHttpAction

}
