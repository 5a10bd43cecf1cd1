/*
 * Sets up the application's push messaging, crash reporting and cloud services. onCreate registers
 * the push channel, creates the notification channel and starts crash reporting. initCloud
 * overrides the base class. It suppresses the hidden-API dialog, initialises TSmartCore,
 * TSmartUser and TSmartPush, and subscribes handlers to them. A kick from the server sends the
 * user back to login. A push notification clicked with no action opens its message detail when the
 * payload names a message. The companion constants describe the one notification channel.
 */
package com.velnotro.parking

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log

import com.alibaba.sdk.android.push.CommonCallback
import com.alibaba.sdk.android.push.noonesdk.PushInitConfig
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.tencent.bugly.crashreport.CrashReport
import com.velnotro.parking.base.BaseApplication
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.utils.RouterRuler
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartPush
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.constant.Environment
import com.velnotro.parking.httplib.interfaces.OnNotificationListener
import com.velnotro.parking.httplib.observer.TSKickObserver
import com.velnotro.parking.userlib.ui.login.ActivityLogin

import org.json.JSONObject

class App : BaseApplication() {
    /**
     * These values are used by registerNotificationChannel; notifications must be posted with this
     * same id to land in that channel.
     */
    companion object {
        const val TAG = "App"
        val channelId = "16845"
        val channelName: CharSequence = "notification channel"
        val channelDescription = "notification description"
    }

    override fun onCreate() {
        super.onCreate()
        initCloudChannel(this)
        registerNotificationChannel()
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", true)
    }

    /**
     * 云服务
     */
    override fun initCloud() {
        closeAndroidPDialog()
        /**
         * 云端服务
         */
        TSmartCore.getInstance().init(this, Environment.DEVELOP, true)
        /**
         * 被踢通知
         */
        TSmartCore.getInstance().subscribeKickObserver(object : TSKickObserver() {
            // Runs when the server kicks this session. If the login screen is already in front, it
            // does nothing, so login is not stacked on itself. Otherwise every tracked activity is
            // closed before login starts, leaving login as the only screen.
            override fun responseKick(message: String?, code: Int) {
                Log.i("UserLog", "responseKick $message $code")

                if (ActivityManager.getManager().currentActivity is ActivityLogin) {
                    return
                }

                val bundle = Bundle().apply {
                    putInt("kikt", code)
                    putString("message", message)
                }

                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance()
                    .startLoginActivity(this@App)
            }
        })

        TSmartUser.getInstance().init(this)

        TSmartPush.getInstance().init(this, true)
        // Of the six callbacks, only a click with no action does anything; the other overrides are
        // empty and ignore their events.
        TSmartPush.getInstance().setOnNotificationListener(object : OnNotificationListener {

            override fun onNotification(
                context: Context?,
                title: String?,
                summary: String?,
                extraMap: MutableMap<String, String>?
            ) {

            }

            override fun onMessage(
                context: Context?,
                messageId: String?,
                appId: String?,
                title: String?,
                content: String?,
                traceInfo: String?
            ) {

            }

            override fun onNotificationOpened(
                context: Context?,
                title: String?,
                summary: String?,
                extraMap: String?
            ) {
            }

            override fun onNotificationClickedWithNoAction(
                context: Context?,
                title: String?,
                summary: String?,
                extraMap: String?
            ) {

                // Reads messageId from the JSON string in extraMap. Any exception while parsing,
                // from malformed or absent JSON, ends the method. A missing key gives an empty
                // string from optString, which also returns. For example, {"messageId":"42"} opens
                // the message detail with MessageId set to 42.
                val messageId = try {
                    JSONObject(extraMap).optString("messageId")
                } catch (e: Exception) {
                    return
                }

                if (messageId.isEmpty()) {
                    return
                }

                val b = Bundle().apply {
                    putString("MessageId", messageId)
                }

                RouterRuler.getInstance()
                    .startMessageDetailActivity(this@App, b)
            }

            override fun onNotificationReceivedInApp(
                context: Context?,
                title: String?,
                summary: String?,
                extraMap: MutableMap<String, String>?,
                openType: Int,
                openActivity: String?,
                openUrl: String?
            ) {
            }

            override fun onNotificationRemoved(context: Context?, messageId: String?) {

            }
        })
    }

    /**
     * 关闭弹窗
     */
    private fun closeAndroidPDialog() {
        // Only API levels above O_MR1, that is Android P and later, show the hidden-API warning
        // dialog, so older versions return at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return
        }
        try {
            val aClass = Class.forName("android.content.pm.PackageParser\$Package")
            val declaredConstructor = aClass.getDeclaredConstructor(String::class.java)
            declaredConstructor.isAccessible = true
        } catch (e: Exception) {

            e.printStackTrace()
        }
        // Sets mHiddenApiWarningShown on the current ActivityThread through reflection, so the
        // framework treats the warning as already shown. Each reflection block has its own catch,
        // so a failure in the first block does not skip the second.
        try {
            val cls = Class.forName("android.app.ActivityThread")
            val declaredMethod = cls.getDeclaredMethod("currentActivityThread")
            declaredMethod.isAccessible = true
            val activityThread =
                declaredMethod.invoke(null)
            val mHiddenApiWarningShown =
                cls.getDeclaredField("mHiddenApiWarningShown")
            mHiddenApiWarningShown.isAccessible = true
            mHiddenApiWarningShown.setBoolean(activityThread, true)
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    /**
     * 初始化云推送通道
     * @param applicationContext
     */
    fun initCloudChannel(applicationContext: Context) {
        // The factory is initialised with this config before the push service is fetched from it
        // below; the channel process and its heartbeat are both turned off.
        val builder = PushInitConfig.Builder().application(this)
        builder.disableChannelProcess(true)
        builder.disableChannelProcessheartbeat(true)
        val pushInitConfig = builder.build()
        PushServiceFactory.init(pushInitConfig)

        val pushService = PushServiceFactory.getCloudPushService()
        pushService.setLogLevel(2)

        // Success and failure are only logged; nothing here retries a failed registration.
        pushService.register(applicationContext, object : CommonCallback {
            override fun onSuccess(response: String) {
                Log.d(App.TAG, "init cloudchannel success")
            }

            override fun onFailed(errorCode: String, errorMessage: String) {
                Log.d(
                    App.TAG,
                    "init cloudchannel failed -- errorcode:$errorCode -- errorMessage:$errorMessage"
                )
            }
        })
    }

    /**
     * 注册通知渠道
     */
    private fun registerNotificationChannel() {
        val importance: Int
        // Notification channels exist only from API 26 (O); on older versions this method does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //只在Android O之上需要渠道
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            importance = NotificationManager.IMPORTANCE_HIGH
            //创建通道对象
            val notificationChannel = NotificationChannel(channelId, channelName, importance)
            notificationChannel.description = channelDescription
            //通知指示灯
            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.RED

            //震动
            notificationChannel.enableVibration(true)
            // Android reads the pattern as alternating off and on durations in milliseconds,
            // starting with a 100 ms wait before the first 200 ms vibration.
            notificationChannel.setVibrationPattern(
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
            )
            //向系统注册通道
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }
}
