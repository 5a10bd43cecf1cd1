/*
 * Covers Home's upgrade offer, the APK download with its install hand-off, the refused-storage
 * path and reconnection of the push channel. The backend's "upgrade" object is edited under its
 * state lock to set the served version code or project. Home's view model exposes the answer in
 * appUpgradeInfoLiveData, and the offer is the last AppUpgradeTipsDialog still showing. The
 * download test switches FileDownloader to main-process mode, gives external storage room, clears
 * FileProvider's cached roots, runs the download service by hand, and then checks the install
 * intent's content URI against the saved file.
 */
package com.velnotro.parking.message

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.liulishuo.filedownloader.services.FileDownloadService
import com.liulishuo.filedownloader.util.FileDownloadHelper
import com.liulishuo.filedownloader.util.FileDownloadProperties
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.dialog.AppUpgradeTipsDialog
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration

/** J-57 (upgrade offer, download and install) and J-59 (push channel kept up) on Home. */
class HomeUpgradeTest : BackendTest() {

    @Test
    fun onlyANewerVersionIsOffered() {
        login()
        servedVersionCode(1015)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        waitFor("the upgrade answer") { home.get().vm.appUpgradeInfoLiveData.value != null }
        assertNull(offer())

        servedVersionCode(1016)
        // Pausing and resuming makes Home ask again.
        home.pause().resume()
        waitFor("the upgrade offer") { offer() != null }
        val dialog = offer()!!
        // Version code 1016 is shown as 1.0.1.6.
        assertEquals(app.getString(R.string.home_found_new_version) + ":1.0.1.6", dialog.text(R.id.tv_new_version))
        assertEquals(app.getString(R.string.home_current_version) + ":1.0.1.5", dialog.text(R.id.tv_current_version))
        assertEquals(app.getString(R.string.home_update_log) + ":\nFaster lot list; fixes sign-in on some phones.", dialog.text(R.id.text_content))
    }

    @Test
    fun homeOpensWithoutOfferWhenNoPackageIsServed() {
        login()
        // The package is for another project: the server answers "No content" (status -2).
        synchronized(backend.state()) { backend.state().getAsJsonObject("upgrade").addProperty("projectId", "2") }
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        var answered = false
        // The observer fires on any posted answer, null included, which tells an empty answer
        // apart from no answer yet.
        home.get().vm.appUpgradeInfoLiveData.observeForever { answered = true }
        waitFor("the upgrade answer") { answered }
        assertNull(home.get().vm.appUpgradeInfoLiveData.value)
        assertNull(offer())
        assertFalse(home.get().isFinishing)
    }

    @Test
    fun upgradeDownloadsTheApkAndInstallsItThroughTheFileProvider() {
        login()
        oneProcessDownloader()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // As on a device, the public Download folder lies in the storage root, which has room.
        val storage = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).parentFile!!
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath())
        // Registers 1 shl 20 (1,048,576) total, free and available blocks for that root.
        ShadowStatFs.registerStats(storage, 1 shl 20, 1 shl 20, 1 shl 20)
        // FileProvider keeps its roots in a static cache: drop any made from an earlier test's folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        waitFor("the upgrade offer") { offer() != null }
        // Drains the activities started so far, so the next one read comes from the upgrade
        // button.
        while (shadowOf(app).nextStartedActivity != null) Unit
        offer()!!.findViewById<View>(R.id.btn_upgrade).performClick()
        // Without install permission, the button first opens the unknown-sources settings.
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, shadowOf(app).nextStartedActivity.action)

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // With installs now allowed, resuming brings the offer back.
        home.pause().resume()
        waitFor("the upgrade offer again") { offer() != null }
        offer()!!.findViewById<View>(R.id.btn_upgrade).performClick()
        // The system starts the service FileDownloader asked for; it must be declared to be found.
        var service: Intent? = null
        waitFor("the download service start") { service = shadowOf(app).nextStartedService; service != null }
        // A null resolve here would mean the service is not declared.
        assertNotNull(app.packageManager.resolveService(service, 0))
        // Creating the service and delivering a start command in this JVM is what runs the
        // download.
        Robolectric.buildService(FileDownloadService.SharedMainProcessService::class.java, service).create().startCommand(0, 1)
        var install: Intent? = null
        // The first activity started after the download is kept.
        waitFor("the install intent") { install = install ?: shadowOf(app).nextStartedActivity; install != null }

        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "parkingLot/apk/Velnotro1.0.1.6.apk")
        // The saved APK must match the bytes served at apkUrl.
        assertArrayEquals(URL(home.get().vm.appUpgradeInfoLiveData.value!!.apkUrl).readBytes(), apk.readBytes())
        assertEquals(Intent.ACTION_VIEW, install!!.action)
        assertEquals("application/vnd.android.package-archive", install!!.type)
        assertTrue(install!!.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading the intent's URI through the content resolver must return the same bytes, so the
        // FileProvider maps onto the Download file.
        assertArrayEquals(apk.readBytes(), app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() })
    }

    /**
     * By default FileDownloader runs its service in a ":filedownloader" process; in one JVM both sides would share its
     * singletons, so the test switches it to its main-process mode (what process.non-separate=true in assets does).
     */
    private fun oneProcessDownloader() {
        FileDownloadHelper.holdContext(app)
        // Forces processNonSeparate to true on the shared properties instance through reflection.
        FileDownloadProperties::class.java.getField("processNonSeparate").apply { isAccessible = true }
            .setBoolean(FileDownloadProperties.getImpl(), true)
    }

    @Test
    fun refusedStorageShowsTheTip() {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        waitFor("the upgrade offer") { offer() != null }
        offer()!!.findViewById<View>(R.id.btn_upgrade).performClick()
        // The upgrade button asks for storage, and every requested permission is answered denied.
        val request = shadowOf(home).lastRequestedPermission
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        shadowOf(Looper.getMainLooper()).idle()
        // The tip appears in the custom toast view's tv_common_toast_msg.
        assertEquals(app.getString(R.string.user_storage_permission_tips),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_common_toast_msg).text.toString())
        // No download service is started.
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun droppedPushChannelIsSetUpAgainWhenHomeReturns() {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup()
        val channel = PushServiceFactory.getPushControlService()
        assertTrue(channel.isConnected)
        channel.reset()
        // The full stop-to-resume cycle must leave the channel connected again after reset.
        home.pause().stop().restart().start().resume()
        assertTrue(channel.isConnected)
    }

    @Test
    fun pushChannelLostWithTheNetworkIsReconnectedByTheKeepAlive() {
        login()
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        val channel = PushServiceFactory.getPushControlService()
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        val up = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        // Broadcasts the network loss and lets the main looper handle it, then restores the
        // network info without a broadcast.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(connectivity).setActiveNetworkInfo(up)
        // The loss alone leaves the channel disconnected.
        assertFalse(channel.isConnected)
        // Advancing the main looper by 10 seconds gives the keep-alive time to reconnect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertTrue(channel.isConnected)
    }

    /**
     * Dialogs that were shown and then dismissed are skipped.
     */
    private fun offer() = ShadowDialog.getShownDialogs().filterIsInstance<AppUpgradeTipsDialog>().lastOrNull { it.isShowing }

    private fun AppUpgradeTipsDialog.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun servedVersionCode(code: Int) = synchronized(backend.state()) {
        backend.state().getAsJsonObject("upgrade").addProperty("versionCode", code)
    }
}
