/*
 * Uses Robolectric to check the shared input rules and widgets: phone and password validation, the
 * character filter of InputEditext, the two date pickers and the SMS code view. Each widget is
 * built by host inside a bare Activity that has been freshly set up, so the widget is attached to
 * a window before clicks and dialogs are driven. Where timing matters, the main looper is advanced
 * by hand so that posted work and countdowns run at once.
 */
package com.velnotro.parking.base

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.base.utils.UserVerifyUtil
import com.velnotro.parking.base.view.InputEditext
import com.velnotro.parking.base.view.code.CustomSmsCode
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.base.view.pickerview.view.MyTimePickerView
import com.velnotro.parking.base.view.pickerview.view.WheelView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.Locale

/** The checks, formats and input views that the login, record, message and statistics jobs rest on. */
class BaseRulesTest : BackendTest() {

    /**
     * Builds and starts a plain Activity, lets the factory create the view with that Activity as
     * context, and sets the view as the content. This makes findViewById, dialogs and clicks
     * behave as they would on an attached screen. Each call makes a new Activity.
     */
    private fun <V : View> host(view: (Activity) -> V): V {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        return view(activity).also { activity.setContentView(it) }
    }

    @Test
    fun phoneAndPasswordChecks() {
        // These cases fix the accepted phone shape. Eleven digits starting 13 pass. A second digit
        // of 2 fails, as do ten or twelve digits. Null is refused with false rather than thrown
        // on.
        assertTrue(UserVerifyUtil.isMobileNumber("13800138000"))
        assertFalse(UserVerifyUtil.isMobileNumber("12800138000"))
        assertFalse(UserVerifyUtil.isMobileNumber("1380013800"))
        assertFalse(UserVerifyUtil.isMobileNumber("138001380001"))
        assertFalse(UserVerifyUtil.isMobileNumber(null))

        // For passwords, mixes of letters and digits at 8 and at 16 characters pass, while 7 and
        // 17 characters fail. Letters only, digits only and null also fail, so the shown cases
        // bound the length at 8..16 and require both kinds.
        assertTrue(UserVerifyUtil.isPassword("Patrol123"))
        assertTrue(UserVerifyUtil.isPassword("a1234567"))
        assertTrue(UserVerifyUtil.isPassword("Abcdefgh12345678"))
        assertFalse(UserVerifyUtil.isPassword("Abc1234"))
        assertFalse(UserVerifyUtil.isPassword("Abcdefgh123456789"))
        assertFalse(UserVerifyUtil.isPassword("abcdefgh"))
        assertFalse(UserVerifyUtil.isPassword("12345678"))
        assertFalse(UserVerifyUtil.isPassword(null))
    }

    @Test
    fun chineseIsRefusedUnlessAllowed() {
        // The same single character with an empty second argument flips from refused to accepted
        // when the third argument is true.
        assertFalse(InputEditext.checkLegalCharacters("停", "", false))
        assertTrue(InputEditext.checkLegalCharacters("停", "", true))
    }

    @Test
    fun pickersGiveTheSelectedDate() {
        // Dates are compared as day strings, so any hour or minute the pickers keep does not
        // matter.
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // the range view's start picker: move the wheels to the 15th of last month and confirm
        val range = host { DateRangePickerView(it) }
        // Stays -1 unless the listener fires, so the last assertion also proves that the callback
        // ran.
        var picked = -1L
        range.setDateRangeSelectListener(object : DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) { picked = startTime }
        })
        // Tapping the start field opens the picker dialog. getLatestDialog takes that dialog from
        // Robolectric's record of shown dialogs.
        range.findViewById<View>(R.id.tv_start_time).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The target is the 15th of the previous month. In January, add(MONTH, -1) rolls the year
        // back as well, which is why the year wheel is also set. Day 15 exists in every month, so
        // the day wheel always offers it.
        val want = Calendar.getInstance().apply { add(Calendar.MONTH, -1); set(Calendar.DAY_OF_MONTH, 15) }
        // Each wheel holds its entries as strings, and the value's index in that list is selected.
        // The value is written unpadded, as "$value", so it must match the entries exactly as they
        // stand.
        fun wheel(id: Int, value: Int) = dialog.findViewById<WheelView>(id).run { setSelectedItemPosition(data.indexOf("$value")) }
        wheel(R.id.year, want[Calendar.YEAR])
        // Calendar months are 0-based and the wheel's are 1-based. For example, Calendar's 1 is
        // the wheel's "2".
        wheel(R.id.month, want[Calendar.MONTH] + 1)
        wheel(R.id.day, 15)
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        // Confirming must close the dialog. The field must then show the chosen day, and the
        // listener's start time must fall on that same day.
        assertFalse(dialog.isShowing)
        assertEquals(day.format(want.time), range.findViewById<TextView>(R.id.tv_start_time).text.toString())
        assertEquals(day.format(want.time), day.format(picked))

        // the message filter's inline picker: a date after the range's end gives the end
        val inline = host { MyTimePickerView(it, null) }
        val end = Calendar.getInstance()
        // The range runs from three years back to now. The picker is then set five days past the
        // end of that range.
        inline.setRangDate(Calendar.getInstance().apply { add(Calendar.YEAR, -3) }, end)
        inline.setPicker(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 5) })
        // The value from getTime is parsed with the pattern yyyy-M-dd HH:m:s. Reduced to a day, it
        // must equal the range end, so a date after the end comes back as the end.
        assertEquals(day.format(end.time), day.format(SimpleDateFormat("yyyy-M-dd HH:m:s", Locale.getDefault()).parse(inline.getTime())!!))
    }

    @Test
    fun smsCodeViewCompletesAtSixDigitsAndCountsDown() {
        val view = host { CustomSmsCode(it) }
        var completed = 0
        // Counts completions instead of setting a flag, so a second firing would show up as 2.
        view.setOnCompleteCallback { completed++ }
        val input = view.findViewById<EditText>(R.id.sms_code_input)
        "12345".forEach { input.append("$it") }
        assertEquals(0, completed)
        // The sixth digit completes the code exactly once.
        input.append("6")
        assertEquals(1, completed)
        assertEquals("123456", view.getPhoneCode())
        val boxes = view.findViewById<LinearLayout>(R.id.sms_code_boxes)
        // Each child of the box row shows one digit. Joined in child order, they must read the
        // whole code.
        assertEquals("123456", (0 until boxes.childCount).joinToString("") { (boxes.getChildAt(it) as TextView).text })
        // finishCount(true) clears the entered code, so getPhoneCode gives an empty string
        // afterwards.
        view.finishCount(true)
        assertEquals("", view.getPhoneCode())

        val resend = view.findViewById<TextView>(R.id.sms_code_resend)
        // Starting the count disables resend. idleFor runs 61 seconds of main-thread work at once,
        // which must let the count run out and restore the enabled resend label.
        view.startCount()
        assertFalse(resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(resend.isEnabled)
        assertEquals(app.getString(R.string.sms_code_resend), resend.text.toString())
    }
}
