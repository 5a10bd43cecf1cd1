/*
 * Covers the Mine tab of the home screen and the pages opened from it: user info, changing the
 * password or phone number by SMS code, logging out, paging and filtering work records, and
 * replaying a record's trajectory. Each test starts with mineTab, which logs in, builds the home
 * activity into home and switches to the Mine tab; personalInfo builds on it to open the personal
 * page. Tests seed and read the backend's JSON state while holding the lock on it. They check
 * lists by adapter data size, and check row contents by reading texts from children that row lays
 * out by hand.
 */
package com.velnotro.parking.userlib

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonObject
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.userlib.adapter.WorkRecordAdapter
import com.velnotro.parking.userlib.ui.login.ActivityLogin
import com.velnotro.parking.userlib.ui.mine.ActivityModifyPhoneFirst
import com.velnotro.parking.userlib.ui.mine.ActivityModifyPhoneSecond
import com.velnotro.parking.userlib.ui.mine.ActivityModifyPsw
import com.velnotro.parking.userlib.ui.mine.ActivityModifyPswSecond
import com.velnotro.parking.userlib.ui.mine.MineFragment
import com.velnotro.parking.userlib.ui.mine.PersonalMessageActivity
import com.velnotro.parking.userlib.ui.mine.TravelTrajectoryActivity
import com.velnotro.parking.userlib.ui.mine.WorkRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.Duration
import java.util.Date
import java.util.Locale

/** J-48 to J-54: the Mine tab of Home and the pages it opens. */
class MineScreensTest : UserScreenTest() {
    private val phone = "13800138000"
    /**
     * Set on every mineTab call; the logout test reads it to confirm the home screen closed too,
     * so mineTab must run before it is used.
     */
    private lateinit var home: HomePageActivity

    @Test
    fun mineTabShowsUserAndLatestWorkRecord() {
        val mine = mineTab().requireView()
        val list = mine.findViewById<RecyclerView>(R.id.rcv_work_record)
        // Counting adapter data lets the wait succeed before any row view is laid out.
        waitFor("latest record") { list.rows() > 0 }
        assertEquals("Li Ming", mine.text(R.id.tv_user_name))
        assertEquals("138****8000", mine.text(R.id.tv_account))
        val row = list.row(0)
        // The latest seeded record runs yesterday from 09:00 to 12:00, and both its start and end
        // position read Civic Square Lot.
        val day = LocalDate.now().minusDays(1)
        assertEquals(listOf("$day 09:00:00", "$day 12:00:00", "Civic Square Lot", "Civic Square Lot"),
            listOf(R.id.start_time, R.id.end_time, R.id.start_position, R.id.end_position).map { row.text(it) })
    }

    @Test
    fun personalInfoShowsServerNameAndMaskedPhone() {
        // Renames the user in the backend before the page opens, so the page must show the name
        // the server now holds.
        synchronized(backend.state()) { user().addProperty("username", "Li Ming (north)") }
        val personal = personalInfo()
        waitFor("user info") { personal.item(R.id.item_name).rightText == "Li Ming (north)" }
        assertEquals("138****8000", personal.item(R.id.item_phone).rightText)
    }

    @Test
    fun passwordIsChangedBySmsCode() {
        val personal = personalInfo()
        tap(personal.findViewById(R.id.item_modify_password))
        val first = open(ActivityModifyPsw::class.java)
        // Opening the page sends the code by itself: the toast is awaited without any tap.
        waitFor("code sent") { toast() == app.getString(R.string.user_ver_code_has_send) }
        assertTrue(first.text(R.id.tv_top_title_hint1).contains("138****8000"))
        first.findViewById<EditText>(R.id.sms_code_input).setText(backend.lastSmsCode(phone, 2))
        // Entering the code alone moves on to the second step.
        waitFor("code checked") { started() != null }
        val second = open(ActivityModifyPswSecond::class.java)
        second.findViewById<InputLayoutView>(R.id.input_layout_password).setText("Changed123")
        tap(second.findViewById(R.id.btn_sure))
        waitFor("password changed") { second.isFinishing }
        passBack(second, first)
        // Once the second step's result is passed back, the first step must close as well.
        assertTrue(first.isFinishing)
        assertEquals(md5("Changed123"), synchronized(backend.state()) { user().get("password").asString })
    }

    @Test
    fun phoneNumberIsChangedBySmsCodeToTheNewNumber() {
        val personal = personalInfo()
        tap(personal.findViewById(R.id.item_phone))
        val first = open(ActivityModifyPhoneFirst::class.java)
        val number = first.findViewById<InputLayoutView>(R.id.input_layout_account)
        // "1390013" has only seven digits and is refused locally before any request is sent.
        number.setText("1390013")
        tap(first.findViewById(R.id.btn_get_code))
        assertEquals(app.getString(R.string.user_login_phone_format_error), toast())
        number.setText(phone)
        tap(first.findViewById(R.id.btn_get_code))
        // The user's own current number is refused by the server as already registered.
        waitFor("taken number") { toast() == "Phone number already registered" }
        number.setText("13900139000")
        tap(first.findViewById(R.id.btn_get_code))
        waitFor("code sent") { started() != null }
        val second = open(ActivityModifyPhoneSecond::class.java)
        second.findViewById<EditText>(R.id.sms_code_input).setText(backend.lastSmsCode("13900139000", 1))
        waitFor("phone changed") { second.isFinishing }
        assertEquals(app.getString(R.string.user_modify_success), toast())
        passBack(second, first)
        assertTrue(first.isFinishing)
        assertEquals("13900139000", synchronized(backend.state()) { user().get("mobile").asString })
        // Pausing and resuming the personal page is expected to reload the user, which then shows
        // "13900139000" masked as "139****9000".
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(personal); callActivityOnResume(personal) }
        waitFor("new phone shown") { personal.item(R.id.item_phone).rightText == "139****9000" }
    }

    @Test
    fun logoutEndsSessionAndReturnsToLogin() {
        val personal = personalInfo()
        tap(personal.findViewById(R.id.btn_logout))
        // In the confirmation dialog, tv_content2 is the view that confirms the logout.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_content2).performClick()
        waitFor("logout") { personal.isFinishing }
        assertEquals(ActivityLogin::class.java.name, started())
        // Logout must close home as well, and clear both the login state and the cached user.
        assertTrue(home.isFinishing)
        assertFalse(TSmartCore.getInstance().isLogged())
        assertNull(TSmartUser.getInstance().getTSUser())
    }

    @Test
    fun workRecordsArePagedAndFilteredByStartDate() {
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        synchronized(backend.state()) {
            val records = backend.state().getAsJsonArray("workRecords")
            // Adds 19 copies of the first record, with ids "71" to "719" and sign-in times today
            // from 07:01 to 07:19. The template inserts today first, and then format fills %02d
            // with i, so i = 7 gives 07:07:00.
            for (i in 1..19) records.add(records[0].asJsonObject.deepCopy().apply {
                addProperty("id", "7$i"); addProperty("signInTime", "$today 07:%02d:00".format(i))
            })
        }
        tap(mineTab().requireView().findViewById(R.id.layout_all_record))
        val records = open(WorkRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The first page holds 20 rows and the second adds one more, so the backend holds 21
        // records after seeding.
        waitFor("first page") { list.rows() == 20 }
        pullUp(records.findViewById(R.id.refresh_layout))
        waitFor("second page") { list.rows() == 21 }
        tap(records.findViewById(R.id.tv_start_time))
        // Confirming the date picker unchanged sets the start date to today, which leaves only the
        // 19 records added above.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_confirm).performClick()
        waitFor("today's records") { list.rows() == 19 }
        assertEquals(today, records.text(R.id.tv_start_time))
    }

    @Test
    fun trajectoryOfLatestRecordIsDrawnAndReplayed() {
        val mine = mineTab().requireView()
        val list = mine.findViewById<RecyclerView>(R.id.rcv_work_record)
        waitFor("latest record") { list.rows() > 0 }
        list.row(0).performClick()
        val track = open(TravelTrajectoryActivity::class.java)
        // Yesterday is now minus 86,400,000 ms (24 hours), formatted as yyyy/MM/dd.
        val day = SimpleDateFormat("yyyy/MM/dd", Locale.US).format(Date(System.currentTimeMillis() - 86400_000L))
        assertEquals("$day 09:00 - 12:00", track.text(R.id.tv_time))
        // 09:00 to 12:00 gives a duration of 3.0.
        assertEquals("3.0", track.text(R.id.tv_work_duration))
        assertEquals("0", track.text(R.id.tv_alarm_times))
        waitFor("track") { track.text(R.id.tv_trajectory_distance).isNotEmpty() }
        assertEquals("0.09", track.text(R.id.tv_trajectory_distance))
        val bar = track.findViewById<SeekBar>(R.id.sb_progress)
        tap(track.findViewById(R.id.btn_play))
        // Eleven seconds of main-looper time are expected to play the whole replay, leaving the
        // bar at its max.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        assertEquals(bar.max, bar.progress)
    }

    /**
     * Taps the fourth child of the tab bar (index 3) and waits until a MineFragment is resumed
     * before returning it.
     */
    private fun mineTab(): MineFragment {
        login()
        home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<ViewGroup>(R.id.ll_tabs).getChildAt(3).performClick()
        waitFor("mine tab") { home.supportFragmentManager.fragments.any { it is MineFragment && it.isResumed } }
        return home.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
    }

    private fun personalInfo(): Activity {
        tap(mineTab().requireView().findViewById(R.id.iv_edit_user_info))
        return open(PersonalMessageActivity::class.java)
    }

    /**
     * Feeds a drag straight to the layout's onTouchEvent at x = 100, from y 900 up to y 300,
     * without dispatching to children; all three events share one timestamp.
     */
    private fun pullUp(layout: View) {
        val t = SystemClock.uptimeMillis()
        for ((action, y) in listOf(MotionEvent.ACTION_DOWN to 900f, MotionEvent.ACTION_MOVE to 300f, MotionEvent.ACTION_UP to 300f))
            layout.onTouchEvent(MotionEvent.obtain(t, t, action, 100f, y, 0))
    }

    /**
     * Counts the adapter's data rather than child views, so rows that are not laid out are
     * included.
     */
    private fun RecyclerView.rows() = (adapter as WorkRecordAdapter).data.size

    /**
     * Measures the list at exactly 1080 px wide and at most 1920 px high, lays it out at that size
     * and returns the i-th child. Only positions that fit in that height exist as children.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, measuredHeight)
        return getChildAt(i)
    }

    /**
     * Returns the live first user object, not a copy, so callers wrap their reads and writes in a
     * lock on the state.
     */
    private fun user(): JsonObject = backend.state().getAsJsonArray("users")[0].asJsonObject

    private fun Activity.item(id: Int) = findViewById<ItemSettingOption>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
}
