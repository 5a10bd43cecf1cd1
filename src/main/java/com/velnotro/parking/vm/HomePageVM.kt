/*
 * Fetches upgrade-package information into a LiveData, then downloads and installs the APK it
 * describes. checkAppUpgrade posts the server result to appUpgradeInfoLiveData, and startDownload
 * later reads that value, so the post must have been delivered before startDownload runs. The
 * download writes into a folder under the public Downloads directory. During the download a single
 * progress notification is refreshed. On completion, installPackage opens the system installer
 * through a FileProvider content URI and the notification is removed.
 */
package com.velnotro.parking.vm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.MutableLiveData
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.velnotro.parking.R
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.utils.NetWorkUtil
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.TSAppUpgradePackage
import com.velnotro.parking.httplib.https.action.IHttpAction
import java.io.File

class HomePageVM : BaseViewModel() {


    /**
     * Holds the latest upgrade info, or null after a failed request; startDownload reads it
     * through value.
     */
    val appUpgradeInfoLiveData = MutableLiveData<TSAppUpgradePackage>()

    /**
     * rootDownloadPath:
     * /mnt/sdcard/download/parkingLot
     */
    private val rootDownloadPath =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath +
                File.separator + "parkingLot"
    /**
     * Only written by startDownload, which stores the APK URL of the most recent download here.
     */
    var url = ""


    fun checkAppUpgrade() {
        ParkingLotInspection.getInstance()
            .getAppUpgradeMission(object : HttpFormatCallback<TSAppUpgradePackage>() {
                override fun onSuccess(action: IHttpAction, data: TSAppUpgradePackage?) {
                    data?.let {
                        // A successful response with null data posts nothing, so any earlier value
                        // stays in place.
                        appUpgradeInfoLiveData.postValue(it)
                    }
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    // Posting null clears earlier info, so a later startDownload shows the error
                    // toast and stops.
                    appUpgradeInfoLiveData.postValue(null)
                }

            })
    }

    /**
     * 返回下载apk 的文件路径
     */
    fun getApkUpdateDir():String{
        // The result of mkdirs is not checked, so the path is returned even if the folder could
        // not be created.
        val dir = File(rootDownloadPath, "apk")
        if (!dir.exists()){
            dir.mkdirs()
        }

        // The trailing separator lets callers append a bare file name, giving a path such as
        // …/parkingLot/apk/ followed by the name.
        return dir.absolutePath + File.separator

    }

    /**
     * Requires a non-null upgrade value and a network connection. Any validation failure returns
     * without starting a task; only the missing-network or missing-info case shows a toast.
     */
    fun startDownload(context: Context) {

        // 初始化下载
        FileDownloader.setup(context)

        // value reflects a postValue only after the main thread has processed it, so a call made
        // right after posting may still see the old value.
        val appVersionInfoChild = appUpgradeInfoLiveData.value

        if (!NetWorkUtil.isNetworkAvailable(context) || null == appVersionInfoChild) {
            showToast(R.string.error_259)
            return
        }

        // Versions whose versionCode is 1015 or lower are ignored without any message.
        if (1015 >= appVersionInfoChild.versionCode) {
            return
        }

        // Empty URLs and any URL not starting with "http" are rejected silently; "https" URLs
        // already pass the first prefix test.
        if (TextUtils.isEmpty(appVersionInfoChild.apkUrl) ||
            (!appVersionInfoChild.apkUrl.startsWith("http") && !appVersionInfoChild.apkUrl.startsWith(
                "https"
            ))
        ) {

            return
        }



        // The file name comes from versionName, so versionName "2.0.1" gives
        // …/apk/Velnotro2.0.1.apk.
        val apkPath = getApkUpdateDir() + "Velnotro" + appVersionInfoChild.versionName + ".apk"
        Log.i("AppUpgradeLog", "File(\"${apkPath}\").exists() == " + File(apkPath).exists())
        // Any earlier file at this path is removed so the task writes a new file rather than
        // finding an older one there.
        if (File(apkPath).exists()) {
            File(apkPath).delete()
        }
        Log.i("AppUpgradeLog", "apkPath == " + apkPath)


        url = appVersionInfoChild.apkUrl
        FileDownloader.getImpl().create(url)
            .setPath(apkPath)
            .setListener(object : FileDownloadListener() {
                override fun pending(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i("AppUpgradeLog", "---App 升级---- pending ${soFarBytes} ${totalBytes}---- ")
                }

                override fun connected(
                    task: BaseDownloadTask,
                    etag: String?,
                    isContinue: Boolean,
                    soFarBytes: Int,
                    totalBytes: Int
                ) {
                    Log.i("AppUpgradeLog", "---App 升级---- connected---- ")
                    // Shows the notification at zero as soon as the connection is made, before any
                    // progress callback arrives.
                    showProgressNotification(context, 0)
                }

                override fun progress(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i(
                        "AppUpgradeLog",
                        "---App 升级---- progress----soFarBytes:[$soFarBytes] totalBytes:[$totalBytes] "
                    )
                    // The multiply is done in Long because soFarBytes * 100 overflows Int for
                    // files over about 21 MB. For example, 5,000,000 of 20,000,000 bytes gives
                    // 500,000,000 / 20,000,000 = 25. A totalBytes of zero or less shows 0.
                    val progress = if (totalBytes > 0) (soFarBytes * 100L / totalBytes).toInt() else 0
                    Log.i("UpdateLog", "progress == $progress")
                    showProgressNotification(context, progress)
                }

                override fun blockComplete(task: BaseDownloadTask) {
                    Log.i("AppUpgradeLog", "---App 升级---- blockComplete---- ")
                }

                override fun retry(
                    task: BaseDownloadTask,
                    ex: Throwable,
                    retryingTimes: Int,
                    soFarBytes: Int
                ) {
                    Log.i("AppUpgradeLog", "---App 升级---- retry---- ")
                }

                override fun completed(task: BaseDownloadTask) {
                    Log.i("AppUpgradeLog", "---App 升级---- completed---- ")

                    // The installer is launched first; the notification is cancelled only after
                    // startActivity returns.
                    installPackage(context, apkPath)
                    hideProgressNotification(context)

                }

                override fun paused(task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int) {
                    Log.i("AppUpgradeLog", "---App 升级---- paused---- ")

                }

                // Errors are only logged, so the notification stays at its last progress value.
                override fun error(task: BaseDownloadTask, e: Throwable) {
                    Log.i("AppUpgradeLog", "---App 升级---- error----${e.message} ")
                }

                override fun warn(task: BaseDownloadTask) {
                    Log.i("AppUpgradeLog", "---App 升级---- warn---- ")
                }
            }).start()
    }

    /**
     * Tracked per ViewModel instance, so the channel is created at most once per instance.
     */
    private var isCreateChannel = false
    private val NOTIFICATION_CHANNEL_NAME = "APP_UPGRADE"

    private fun showProgressNotification(
        context: Context,
        progress: Int,
    ) {
        val manager = context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager?
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建 NotificationChannel     ，其中 CHANNEL_ID 可以自定义
            val CHANNEL_ID = context.packageName
            if (!isCreateChannel) {
                val notificationChannel = NotificationChannel(
                    CHANNEL_ID,
                    NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                //闪光
                notificationChannel.enableLights(true)
                notificationChannel.setLightColor(Color.BLUE)
                //桌面launcher消息角标
                notificationChannel.setShowBadge(true)
                manager!!.createNotificationChannel(notificationChannel)
                isCreateChannel = true
            }
            // The channel ID is the package name, matching the ID used when the channel was
            // created above.
            builder = Notification.Builder(context.applicationContext, CHANNEL_ID)

        } else {
            builder = Notification.Builder(context.applicationContext)
        }
        builder.setSmallIcon(R.mipmap.ic_launcher_round)
        builder.setContentTitle(context.getString(R.string.home_app_upgrade))
        builder.setContentText(context.getString(R.string.home_download_apk))

        // The maximum is 100, matching the percentage computed in progress; false keeps the bar
        // determinate.
        builder.setProgress(100, progress, false)

        // A fixed ID makes each call replace the same notification, and hideProgressNotification
        // cancels by that same ID.
        manager?.notify(
            654321,
            builder.build()
        )
    }

    private fun hideProgressNotification(context: Context) {
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancel(654321)
    }


    /**
     * 安装程序
     */
    fun installPackage(mContext: Context, filepathApk: String) {
        Log.i("AppUpgradeLog","filepathApk == " + filepathApk)
        val intent = Intent(Intent.ACTION_VIEW)

        // 创建一个Uri对象，指向路径目录下的apk文件
        val apkUri = FileProvider.getUriForFile(
            mContext,
            "com.velnotro.parking.provider", File(filepathApk)
        )

        Log.i("AppUpgradeLog","apkUri == " + apkUri.toString())

        // NEW_TASK is needed when the context is not an Activity, as startActivity otherwise
        // throws.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // The read grant lets the installer open the content URI. getUriForFile throws if the file
        // lies outside the provider's configured paths.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive")

        mContext.startActivity(intent)
    }



}
