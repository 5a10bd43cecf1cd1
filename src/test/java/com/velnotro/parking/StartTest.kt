/*
 * Robolectric tests of where the app lands at start and how Home behaves, run against the server
 * that BackendTest starts. The splash is built directly, the looper clock is advanced past its
 * wait, and open checks which activity the splash started. Other tests log in through the app's
 * core, build Home, and check a session kick, the notification prompt and exiting with the back
 * key. show prints the visible text of each screen reached.
 */
package com.velnotro.parking

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.os.Looper
import android.os.Process
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.activity.WelcomeActivity
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.userlib.ui.login.ActivityLogin
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J-01, J-03, J-04, J-05: the start path from App through the splash, and Home's shell. */
class StartTest : BackendTest() {

    /** The README's start command runs this: it prints what each screen shows as the app routes. */
    @Test
    fun freshStartLandsOnLogin() {
        val splash = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        show(splash)
        // Advancing the clock 2.1 s lets the splash's delayed work run, which starts the next
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        // open fails unless the splash started the login screen.
        show(open(ActivityLogin::class.java))
    }

    @Test
    fun storedRefreshTokenLandsOnHome() {
        // With a stored login, the same splash starts Home instead.
        login()
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        show(open(HomePageActivity::class.java))
    }

    @Test
    fun kickClosesScreensAndOpensLogin() {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // Any request after the kick meets it; getUserInfo is that request here, and its own
        // callback result is not checked.
        backend.kick(null, 200302)
        var failed = false
        TSmartCore.getInstance().getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {}
            override fun onFail(action: IHttpAction, error: String?, code: Int) { failed = true }
        })
        // Home finishing, the login screen starting and the stored user being cleared together
        // show the kick was handled.
        waitFor("the kick") { home.isFinishing }
        assertEquals(ActivityLogin::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertNull(TSmartUser.getInstance().tsUser)
        assertFalse(TSmartCore.getInstance().isLogged())
    }

    @Test
    fun notificationPromptOnlyWhenNotificationsAreOff() {
        login()
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        // Under the default notification mode, Home shows no prompt.
        assertFalse(prompted())
        val appOps = app.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        // Denying the notification app-op for this app makes the next Home show the prompt.
        shadowOf(appOps).setMode(AppOpsManager.OP_POST_NOTIFICATION, Process.myUid(), app.packageName, AppOpsManager.MODE_IGNORED)
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        assertTrue(prompted())
    }

    private fun prompted() = ShadowDialog.getShownDialogs().any {
        // Counts only dialogs still showing, since getShownDialogs also returns dismissed ones.
        it.isShowing && texts(it.window!!.decorView).contains(app.getString(R.string.notification_permission_title))
    }

    @Test
    fun doubleBackExitsAndSingleBackWarns() {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        // Lets the toast posted by the first back press be shown.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(home.isFinishing)
        assertTrue(texts(ShadowToast.getLatestToast().view!!).contains(app.getString(R.string.app_exit)))
        // A second press right after the first finishes Home.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(home.isFinishing)
    }

    private fun show(activity: Activity) =
        println("screen ${activity.javaClass.simpleName}: ${texts(activity.window.decorView)}")

    private fun texts(view: View): List<String> = when {
        // Unlike BleLockTest's texts, this skips hidden views and blank text, so only what the
        // screen shows is printed.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
