/*
 * Declares push-notification setup. Initialisation takes an Application and a privacy-consent
 * flag, followed by a separate permission-request step and a release. The device and app ids are
 * read-only. The notification channel's id, name and description can be set. An
 * OnNotificationListener can be set and read back to receive notification events.
 */
package com.velnotro.parking.httplib.interfaces

import android.app.Application

interface ITSmartPush {
    /**
     * - 初始化推送
     * @param application 全局唯一的Application
     * @param privacy 是否需要开发者同意隐私政策协议授权
     */
    fun init(application: Application, privacy: Boolean)

    /**
     * 请求通知权限
     */
    fun appPushInit()

    /**
     * - 释放
     */
    fun release()

    /**
     * 获取设备id
     */
    val deviceId: String

    /**
     * 获取应用id
     */
    val aliAppID: String

    /**
     * 设置推送通道id
     */
    fun setChannelId(channelId: String)

    /**
     * 设置推送通道名称
     */
    fun setChannelName(channelName: String)

    /**
     * 设置推送通道描述
     */
    fun setChannelDescription(channelDescription: String)

    /**
     * 获取通知监听
     */
    fun getOnNotificationListener(): OnNotificationListener?

    /**
     * 设置通知监听
     */
    fun setOnNotificationListener(listener: OnNotificationListener)
}
