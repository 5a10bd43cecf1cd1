package com.velnotro.parking.userlib

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.security.MessageDigest

/** The steps that the login and Mine screen tests share: spaced taps, toasts, started screens and passed results. */
abstract class UserScreenTest : BackendTest() {

    fun passBack(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)

    private var lastTap = 0L

    /** Screens ignore a tap within a second (wall clock) of the last one, so taps are spaced a second apart. */
    fun tap(v: View) {
        Thread.sleep(maxOf(0L, lastTap + 1010 - System.currentTimeMillis()))
        shadowOf(Looper.getMainLooper()).idle()
        v.performClick()
        lastTap = System.currentTimeMillis()
    }

    fun started() = shadowOf(app).peekNextStartedActivity()?.component?.className

    fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_common_toast_msg)?.text?.toString()
    }

    fun md5(s: String) = MessageDigest.getInstance("MD5").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}
