/*
 * Singleton around the cloud push service. init keeps the Application and registers at once unless
 * privacy consent is needed, in which case appPushInit is called later. appPushInit registers the
 * device and keeps the returned device id, creates a notification channel from the id, name and
 * description set beforehand, and opens the system notification settings when notifications are
 * off. The channel setters must therefore run before appPushInit. The notification listener is
 * held here for the message receiver to read and cleared by release.
 */
package com.velnotro.parking.httplib

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.velnotro.parking.httplib.interfaces.ITSmartPush
import com.velnotro.parking.httplib.interfaces.OnNotificationListener
import com.velnotro.parking.httplib.utils.TSLogger

/**
 * 推送：基于阿里云推送通道；TSMessageReceiver 把收到的消息转给 onNotificationListener
 */
class TSmartPush private constructor() : ITSmartPush {
    companion object {
        /**
         * Created on first access under a lock, so every caller gets the same object.
         */
        val instance: TSmartPush by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TSmartPush() }

        /**
         * Java callers use instance() instead of getInstance().
         */
        @JvmName("instance")
        fun getInstance(): TSmartPush = instance
    }

    private var application: Application? = null
    private var listener: OnNotificationListener? = null
    /**
     * Empty until registration succeeds, so deviceId reads empty before that and after a failure.
     */
    private var pushDeviceId = ""
    /**
     * While empty, appPushInit creates no channel.
     */
    private var channelId = ""
    private var channelName = ""
    private var channelDescription = ""

    /**
     * Java callers read this as notificationListener().
     */
    @get:JvmName("notificationListener")
    val onNotificationListener: OnNotificationListener?
        get() = listener

    override fun init(application: Application, privacy: Boolean) {
        this.application = application
        // Without a required privacy consent the push starts at once; otherwise the app calls appPushInit later.
        if (!privacy) appPushInit()
    }

    override fun appPushInit() {
        // Nothing happens before init has stored an Application.
        val app = application ?: return
        PushServiceFactory.getCloudPushService().register(app, object : CommonCallback {
            override fun onSuccess(response: String) {
                pushDeviceId = response
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                TSLogger.e("push register failed: $errorCode $errorMessage")
            }
        })
        // Notification channels exist from Android 8 (API 26); the channel is created with high
        // importance.
        if (channelId.isNotEmpty() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.description = channelDescription
            (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        if (!NotificationManagerCompat.from(app).areNotificationsEnabled()) {
            // NEW_TASK is needed because the settings screen is started from the Application
            // context, not an activity.
            app.startActivity(
                Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, app.packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun release() {
        // Only the listener is dropped; the registration and device id stay.
        listener = null
    }

    override val deviceId: String
        get() = pushDeviceId

    override val aliAppID: String
        get() = application?.let {
            it.packageManager.getApplicationInfo(it.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("com.alibaba.app.appkey")?.toString()
        } ?: ""

    override fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    override fun setChannelName(channelName: String) {
        this.channelName = channelName
    }

    override fun setChannelDescription(channelDescription: String) {
        this.channelDescription = channelDescription
    }

    override fun getOnNotificationListener(): OnNotificationListener? = listener

    override fun setOnNotificationListener(listener: OnNotificationListener) {
        this.listener = listener
    }
}
