/*
 * Exercises the message list on the home screen, a message's detail page and the tap on a push
 * notification against the test backend, whose JSON state the tests seed and read back while
 * holding the lock on that object. List tests go through messageTab, which logs in, opens the
 * message tab and waits until "Board obstructed" heads the first page. The rows, titles and row
 * helpers read only the rows the RecyclerView has laid out, so lower rows must be scrolled into
 * view before they can be found. Push tests send broadcasts to the app and then inspect the next
 * started activity.
 */
package com.velnotro.parking.message

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.push.MessageReceiver
import com.google.gson.JsonObject
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.message.lib.dialog.MessageFilterDialog
import com.velnotro.parking.message.lib.ui.MessageDetailActivity
import com.velnotro.parking.message.lib.ui.MessageListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** J-45, J-46, J-47, J-58: the message tab, a message's detail and the push tap. */
class MessageTest : BackendTest() {

    @Test
    fun searchAndFilterShowMatchingRows() {
        val list = messageTab()
        // Only "Low battery" is expected to match; shows compares the exact title list, so any
        // extra row fails the test.
        list.requireView().findViewById<EditText>(R.id.et_search).setText("Riverside")
        list.shows("Low battery")
        list.requireView().findViewById<View>(R.id.iv_search_delete).performClick()
        waitFor("the whole list") { titles(list).size > 1 }
        list.requireView().findViewById<View>(R.id.btn_filter).performClick()
        val filter = ShadowDialog.getLatestDialog() as MessageFilterDialog
        filter.findViewById<RadioButton>(R.id.rb_warning).performClick()
        filter.findViewById<View>(R.id.tv_confirm).performClick()
        // Both pickers start on today: "Low battery" is a warning too, but from an earlier day.
        list.shows("Board obstructed")
        assertFalse(filter.isShowing)
    }

    @Test
    fun tappedUnreadRowIsMarkedReadAndOpensItsDetail() {
        val list = messageTab()
        assertEquals(View.VISIBLE, row(list, "Board obstructed").findViewById<View>(R.id.iv_unread_flag).visibility)
        row(list, "Board obstructed").performClick()
        // The tap must first reach the server and set readFlag to 1 on message "4002"; the row is
        // checked only after the list has reloaded.
        waitFor("the read flag on the server") { message("4002")["readFlag"].asInt == 1 }
        waitFor("the reloaded row") { row(list, "Board obstructed").findViewById<View>(R.id.iv_unread_flag).visibility == View.GONE }

        val detail = open(MessageDetailActivity::class.java)
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_message_title).text == "Board obstructed" }
        // The detail shows today's date as yyyy/MM/dd followed by 07:45:00, so this message must
        // be dated today in the backend.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd")) + " 07:45:00",
            detail.findViewById<TextView>(R.id.tv_time).text.toString())
        // The body has one label:value line per field, and the warning text goes on its own line
        // after the warning label's colon.
        assertEquals(
            app.getString(R.string.work_parking_lot_name) + ":Harbour Road Lot\n" +
                app.getString(R.string.work_parking_space_number) + ":A-004\n" +
                app.getString(R.string.work_parking_lock_num) + ":PL2401004\n" +
                app.getString(R.string.message_warning_info) + ":\nboard rising obstructed",
            detail.findViewById<TextView>(R.id.tv_message).text.toString()
        )
    }

    @Test
    fun markAllReadClearsEveryFlag() {
        val list = messageTab()
        list.requireView().findViewById<View>(R.id.btn_one_key_read).performClick()
        // One tap must mark every message in the backend as read, not just the rows on screen.
        waitFor("every message read on the server") {
            synchronized(backend.state()) { backend.state().getAsJsonArray("messages").all { it.asJsonObject["readFlag"].asInt == 1 } }
        }
        waitFor("the reloaded rows") { rows(list).none { it.findViewById<View>(R.id.iv_unread_flag).visibility == View.VISIBLE } }
        assertEquals(app.getString(R.string.message_on_key_read_success), toast())
    }

    @Test
    fun pullingUpAppendsTheNextPage() {
        // Seeds 20 read messages dated 30 days back, with ids 5001 to 5020. The minutes are 60 - i
        // in two digits, from 59 for Notice 1 down to 40 for Notice 20, so Notice 20 is the
        // earliest of them and is expected to be the last row.
        synchronized(backend.state()) {
            val day = LocalDate.now().minusDays(30)
            for (i in 1..20) backend.state().getAsJsonArray("messages").add(JsonObject().apply {
                addProperty("id", "${5000 + i}"); addProperty("messageTitle", "Notice $i"); addProperty("messageType", 1)
                addProperty("createTime", "$day 08:${"%02d".format(60 - i)}:00"); addProperty("readFlag", 1)
            })
        }
        val list = messageTab()
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv_message)
        // The adapter count is used because the RecyclerView holds views only for the rows on
        // screen; 20 means a full first page.
        waitFor("page 1") { rv.adapter!!.itemCount == 20 }
        // Scrolling to the last loaded row and idling the main looper lays the list out at its
        // bottom before the swipe.
        rv.scrollToPosition(19)
        shadowOf(Looper.getMainLooper()).idle()
        swipeUp(list.requireView().findViewById(R.id.refresh_layout))
        waitFor("page 2 appended") { rv.adapter!!.itemCount == 25 }
        rv.scrollToPosition(24)
        waitFor("the last row") { titles(list).lastOrNull() == "Notice 20" }
    }

    @Test
    fun pushTapWithNoActionOpensTheMessage() {
        login()
        // Each broadcast sends its own copy made with Intent(push), so an open type added to one
        // copy does not carry into the next.
        val push = Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
            .putExtra(MessageReceiver.EXTRA_TITLE, "System maintenance")
            .putExtra(MessageReceiver.EXTRA_EXTRA_MAP, """{"messageId":"4001"}""")
        // A tap with open type 1 must start nothing; only the OPEN_TYPE_NO_ACTION tap below leads
        // to message "4001".
        app.sendBroadcast(Intent(push).putExtra(MessageReceiver.EXTRA_OPEN_TYPE, 1))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        app.sendBroadcast(Intent(push).putExtra(MessageReceiver.EXTRA_OPEN_TYPE, MessageReceiver.OPEN_TYPE_NO_ACTION))
        shadowOf(Looper.getMainLooper()).idle()
        val detail = open(MessageDetailActivity::class.java)
        waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_message_title).text == "System maintenance" }
        assertEquals(
            "The platform will be updated tomorrow from 01:00 to 03:00.",
            detail.findViewById<TextView>(R.id.tv_message).text.toString().trim()
        )
    }

    @Test
    fun pushTapWithNoActionAndNoMessageIdOpensNothing() {
        login()
        // Both taps carry OPEN_TYPE_NO_ACTION but no messageId: the first has no extra map, and
        // the second has an empty JSON object.
        val push = Intent(MessageReceiver.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
            .putExtra(MessageReceiver.EXTRA_TITLE, "System maintenance")
            .putExtra(MessageReceiver.EXTRA_OPEN_TYPE, MessageReceiver.OPEN_TYPE_NO_ACTION)
        app.sendBroadcast(push)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)

        app.sendBroadcast(Intent(push).putExtra(MessageReceiver.EXTRA_EXTRA_MAP, "{}"))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * Taps the third child of the tab bar (index 2) to show the message list; single() fails
     * unless exactly one MessageListFragment is attached.
     */
    private fun messageTab(): MessageListFragment {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<LinearLayout>(R.id.ll_tabs).getChildAt(2).performClick()
        val list = home.supportFragmentManager.fragments.filterIsInstance<MessageListFragment>().single()
        waitFor("the first page") { titles(list).isNotEmpty() }
        assertEquals("Board obstructed", titles(list).first())
        // Drains the activity starts queued so far, so later nextStartedActivity checks see only
        // the starts the test itself causes.
        while (shadowOf(app).nextStartedActivity != null) Unit
        return list
    }

    private fun rows(list: MessageListFragment): List<View> {
        val rv = list.requireView().findViewById<RecyclerView>(R.id.rv_message)
        // Children without a message title are skipped, so views of other kinds in the list are
        // not counted as rows.
        return (0 until rv.childCount).map(rv::getChildAt).filter { it.findViewById<View>(R.id.tv_msg_title) != null }
    }

    private fun titles(list: MessageListFragment) = rows(list).map { it.findViewById<TextView>(R.id.tv_msg_title).text.toString() }

    private fun row(list: MessageListFragment, title: String) =
        rows(list).first { it.findViewById<TextView>(R.id.tv_msg_title).text == title }

    private fun MessageListFragment.shows(vararg expected: String) {
        // runCatching swallows a waitFor timeout, so the assertEquals below reports the expected
        // and actual title lists instead.
        runCatching { waitFor("rows ${expected.toList()}") { titles(this) == expected.toList() } }
        assertEquals(expected.toList(), titles(this))
    }

    private fun message(id: String): JsonObject = synchronized(backend.state()) {
        backend.state().getAsJsonArray("messages").map { it.asJsonObject }.first { it["id"].asString == id }
    }

    /**
     * Reads the text from the custom layout of the latest toast; view!! throws if that toast has
     * no custom view.
     */
    private fun toast() = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tv_common_toast_msg).text.toString()

    /**
     * Sends one upward drag through dispatchTouchEvent at x = 50, with one shared timestamp for
     * all events. It goes down at 90% of the height, moves to 60% and then 20%, and lifts at 20%.
     * For a 1000 px view, y is 900, 600, 200 and 200.
     */
    private fun swipeUp(view: View) {
        val t = SystemClock.uptimeMillis()
        val h = view.height.toFloat()
        listOf(MotionEvent.ACTION_DOWN to 0.9f, MotionEvent.ACTION_MOVE to 0.6f, MotionEvent.ACTION_MOVE to 0.2f, MotionEvent.ACTION_UP to 0.2f)
            .forEach { (action, y) -> view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50f, h * y, 0)) }
    }
}
