/*
 * Receives push events through the push SDK's MessageReceiver callbacks, logs most of them under
 * the AliPushLog tag, and forwards each one unchanged to the listener held by the TSmartPush
 * singleton. The listener is read at the moment each event arrives, so events received while it is
 * null are dropped, and a listener set later sees only later events. onMessage flattens the
 * CPushMessage into its id, app id, title, content and trace fields, passing nulls when the
 * message itself is null.
 */
package com.velnotro.parking.httplib

import android.content.Context
import android.util.Log
import com.alibaba.sdk.android.push.MessageReceiver
import com.alibaba.sdk.android.push.notification.CPushMessage
import org.json.JSONException

class TSMessageReceiver : MessageReceiver() {
    override fun onNotificationOpened(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.i("AliPushLog", "onNotificationOpened $title $summary $extraMap")
        TSmartPush.instance.onNotificationListener?.onNotificationOpened(context, title, summary, extraMap)
    }

    override fun onNotificationRemoved(context: Context?, messageId: String?) {
        // Removal is forwarded without a log line, unlike the other callbacks.
        TSmartPush.instance.onNotificationListener?.onNotificationRemoved(context, messageId)
    }

    override fun onNotification(context: Context?, title: String?, summary: String?, extraMap: MutableMap<String, String>?) {
        Log.i("AliPushLog", "onNotification $title $summary $extraMap")
        TSmartPush.instance.onNotificationListener?.onNotification(context, title, summary, extraMap)

    }

    override fun onMessage(context: Context?, message: CPushMessage?) {
        Log.i("AliPushLog", "onMessage $message")
        TSmartPush.instance.onNotificationListener?.onMessage(context, message?.messageId, message?.appId, message?.title, message?.content, message?.traceInfo)

    }

    /**
     * The declared JSONException lets Java callers see that this override may throw; nothing in
     * its body throws it directly.
     */
    @Throws(JSONException::class)
    override fun onNotificationClickedWithNoAction(context: Context?, title: String?, summary: String?, extraMap: String?) {
        Log.i("AliPushLog", "onNotificationClickedWithNoAction $title $summary $extraMap")
        TSmartPush.instance.onNotificationListener?.onNotificationClickedWithNoAction(context, title, summary, extraMap)

    }

    /**
     * All seven SDK arguments, including open type, activity and URL, are passed on as received.
     */
    override fun onNotificationReceivedInApp(
        context: Context?,
        title: String?,
        summary: String?,
        extraMap: MutableMap<String, String>?,
        openType: Int,
        openActivity: String?,
        openUrl: String?
    ) {
        Log.i("AliPushLog", "onNotificationReceivedInApp $title $summary $extraMap")
        TSmartPush.instance.onNotificationListener?.onNotificationReceivedInApp(
            context,
            title,
            summary,
            extraMap,
            openType,
            openActivity,
            openUrl
        )
    }
}
