/*
 * Declares the callbacks for push events: a notification opened inside the app, pass-through
 * messages, notification clicks, and removals. It also covers clicks that either do nothing or
 * jump to a custom target. Every argument except openType is nullable. The extras arrive as a map
 * in some callbacks and as a string in the last two. Only the no-action click may throw
 * JSONException.
 */
package com.velnotro.parking.httplib.interfaces

import android.content.Context

import org.json.JSONException

interface OnNotificationListener {
    /**
     * 在应用内打开消息
     */
    fun onNotificationReceivedInApp(
        context: Context?, title: String?, summary: String?,
        extraMap: MutableMap<String, String>?, openType: Int,
        openActivity: String?, openUrl: String?
    )

    /**
     * 消息透传的回调
     */
    fun onMessage(
        context: Context?, messageId: String?, appId: String?,
        title: String?, content: String?, traceInfo: String?
    )

    /**
     * 通知点击的回调
     */
    fun onNotification(
        context: Context?, title: String?, summary: String?,
        extraMap: MutableMap<String, String>?
    )

    /**
     * 通知删除回调
     */
    fun onNotificationRemoved(context: Context?, messageId: String?)

    /**
     * 通知点击回调,不做任何跳转
     */
    @Throws(JSONException::class)
    fun onNotificationClickedWithNoAction(
        context: Context?, title: String?, summary: String?,
        extraMap: String?
    )

    /**
     * 通知点击回调,自定义跳转
     */
    fun onNotificationOpened(
        context: Context?, title: String?, summary: String?,
        extraMap: String?
    )
}
