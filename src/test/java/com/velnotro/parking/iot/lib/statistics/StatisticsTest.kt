/*
 * Exercises the lot statistics screens under Robolectric against the shared backend state. Most
 * tests log in, open the home activity, tap Harbour Road Lot in the lot list and press a button on
 * its details screen to reach a report, charge, illegal or evasion screen. Actions are clicks on
 * real views and dialogs. Results are read back as the visible texts of rows and TextViews (texts,
 * rows, plates, toast) or as order objects copied out of backend state. Loading is asynchronous,
 * so checks go through await, which keeps waiting until the value read equals the expected one.
 * The h2000dp qualifier gives a tall screen; RecyclerView only keeps children for rows that are
 * laid out, and the helpers read childCount, so every row has to fit.
 */
package com.velnotro.parking.iot.lib.statistics

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.velnotro.parking.BackendTest
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.base.view.pickerview.view.WheelView
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotDetailsActivity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotListFragment
import com.velnotro.parking.iot.lib.ui.work.statistics.OperationalReportActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.inspection.InspectionBoardActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.ChargeStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.ChargingStatisticsOverviewActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.EvasionDetailActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.EvasionStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.EvasionStatisticsOverviewActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.IllegalDetailActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.IllegalStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.IllegalStatisticsOverviewActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.InOutStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.InOutStatisticsOverviewActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.OperationalOverviewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** J-34..J-40 and the statistics screens nothing starts, from a lot's detail against the backend stand-in. */
@Config(qualifiers = "h2000dp")
class StatisticsTest : BackendTest() {

    @Test
    fun reportMenuListsOnlyTheGrantedReports() {
        synchronized(backend.state()) {
            // centre() takes no lock of its own, so it is called inside this block. Dropping
            // resource "153" from centre 1 leaves just the charge statistics entry in the
            // operational grid and an empty inspection grid, as the assertions expect.
            centre().getAsJsonArray("resources").remove(JsonPrimitive("153"))
        }
        val menu = fromLot(R.id.btn_operational_report, OperationalReportActivity::class.java)
        // Each row is the list of its visible texts, so a one-label row compares as a one-element
        // list.
        await(listOf(listOf(app.getString(R.string.work_charge_statistics)))) { rows(menu.findViewById(R.id.rcv_operational_report)) }
        assertEquals(emptyList<List<String>>(), rows(menu.findViewById(R.id.rcv_inspection_report)))
    }

    @Test
    fun chargeTotalsAndRowsForADateRangeAndTab() {
        // The first entry of the operational grid is expected to open ChargeStatisticsActivity.
        val charge = report(R.id.rcv_operational_report, ChargeStatisticsActivity::class.java)
        val list = charge.findViewById<RecyclerView>(R.id.xrv_list_content_container)
        val range = charge.findViewById<DateRangePickerView>(R.id.date_range_picker_view)
        // The default range shows five rows. Setting the start to 3 days ago and the end to 2 days
        // ago narrows this to two plates, with ￥15.00 and ￥8.00 in the two total fields.
        await(5) { plates(list).size }
        pick(range, R.id.tv_start_time, 3)
        pick(range, R.id.tv_end_time, 2)
        await(listOf(listOf("粤B55A21", "粤B0Q777"), "￥15.00", "￥8.00")) {
            listOf(plates(list), text(charge, R.id.tv_left_value), text(charge, R.id.tv_right_value))
        }
        // The refund tab keeps only the matching order from that range.
        clickText(charge.findViewById(R.id.tab_layout), app.getString(R.string.work_refund))
        await(listOf("粤B0Q777")) { plates(list) }
    }

    @Test
    fun inspectionBoardShowsYesterdaysSample() {
        val board = report(R.id.rcv_inspection_report, InspectionBoardActivity::class.java)
        val yesterday = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -1) }.time
        // The subtitle shows yesterday's date in the local default format, wrapped in parentheses.
        assertEquals(SimpleDateFormat("(yyyy-MM-dd)", Locale.getDefault()).format(yesterday), text(board, R.id.sub_title))
        await(listOf(listOf("1", "98.0%"), listOf("2", "50.0%"))) { rows(board.findViewById(R.id.rcv_data)) }
    }

    @Test
    fun illegalOrderNotConfirmedSettlesByDuration() {
        val illegal = fromLot(R.id.btn_illegal_statistics, IllegalStatisticsActivity::class.java)
        val list = illegal.findViewById<RecyclerView>(R.id.recyclerView)
        await(listOf("粤BD12345", "粤B3C456")) { plates(list) }
        // For this row the charge text is the app's work_charge_count pattern filled with "20.00".
        assertEquals(String.format(app.getString(R.string.work_charge_count), "20.00"),
            row(list, "粤B3C456").findViewById<TextView>(R.id.tv_actual_pay).text.toString())
        clickText(illegal.findViewById(R.id.tab_layout), app.getString(R.string.work_not_confirm))
        await(listOf("粤BD12345")) { plates(list) }
        // Settling by duration opens a confirm dialog. Its texts are captured before confirming,
        // because confirming closes it.
        row(list, "粤BD12345").findViewById<View>(R.id.btn_pay_by_duration).performClick()
        val quote = texts(dialog().window!!.decorView)
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(emptyList<String>()) { plates(list) }
        val o = order("3101")
        // A settled order is expected with orderStatus 3, chargeType 1, and an actualAmount equal
        // to its payableAmount.
        assertEquals(listOf(3, 1, o["payableAmount"].asInt), listOf(o["orderStatus"].asInt, o["chargeType"].asInt, o["actualAmount"].asInt))
        // Amounts are stored in hundredths, so the quote must contain payableAmount / 100 to two
        // decimals; for example 2000 becomes "20.00".
        assertTrue(quote.toString(), quote.any { it.contains(String.format("%.2f", o["payableAmount"].asInt / 100.0)) })
        // toast() returns a list of visible texts, so the expected value is a one-element list.
        await(listOf(app.getString(R.string.work_settlement_success))) { toast() }
    }

    @Test
    fun typedAmountMustBeGivenAndIsCutToFiveCharacters() {
        val illegal = fromLot(R.id.btn_illegal_statistics, IllegalStatisticsActivity::class.java)
        val list = illegal.findViewById<RecyclerView>(R.id.recyclerView)
        await(2) { plates(list).size }
        row(list, "粤BD12345").findViewById<View>(R.id.btn_pay_by_time).performClick()
        val input = dialog().findViewById<InputLayoutView>(R.id.input_content)
        // Confirming with nothing typed must keep the dialog open and leave orderStatus at 0.
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(listOf(app.getString(R.string.work_please_input_parking_bill))) { toast() }
        assertTrue(dialog().isShowing)
        assertEquals(0, order("3101")["orderStatus"].asInt)
        // Clears the recorded toast so the next await can't pass on the earlier message.
        ShadowToast.reset()
        // A lone "." counts as no amount at all.
        input.setText(".")
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(listOf(app.getString(R.string.work_please_input_parking_bill))) { toast() }
        assertTrue(dialog().isShowing)
        // The input keeps only five characters, so "1234567" becomes "12345", stored as 1234500
        // hundredths with chargeType 2.
        input.setText("1234567")
        assertEquals("12345", input.text)
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(3) { order("3101")["orderStatus"].asInt }
        assertEquals(listOf(2, 1234500), order("3101").let { listOf(it["chargeType"].asInt, it["actualAmount"].asInt) })
    }

    @Test
    fun illegalDetailShowsTheOrderAndSettlesATypedAmount() {
        val illegal = fromLot(R.id.btn_illegal_statistics, IllegalStatisticsActivity::class.java)
        val list = illegal.findViewById<RecyclerView>(R.id.recyclerView)
        await(2) { plates(list).size }
        row(list, "粤BD12345").performClick()
        val detail = open(IllegalDetailActivity::class.java)
        val fields = listOf(R.id.item_order_status, R.id.item_parking_lot_name, R.id.item_parking_space_name, R.id.item_license_number, R.id.item_license_color)
        await(listOf(app.getString(R.string.work_working), "Harbour Road Lot", "A-004", "粤BD12345", app.getString(R.string.common_green))) {
            // Each item view shows a label followed by its value, so the last visible text is the
            // value.
            fields.map { texts(detail.findViewById(it)).lastOrNull() }
        }
        assertEquals(2, detail.findViewById<ViewPager2>(R.id.vp_image).adapter!!.itemCount)
        detail.findViewById<View>(R.id.btn_pay_by_time).performClick()
        // An invalid amount must keep the detail screen open. A valid "4.35" then settles 435
        // hundredths and closes it.
        dialog().findViewById<InputLayoutView>(R.id.input_content).setText(".")
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(listOf(app.getString(R.string.work_please_input_parking_bill))) { toast() }
        assertFalse(detail.isFinishing)
        dialog().findViewById<InputLayoutView>(R.id.input_content).setText("4.35")
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        waitFor("the detail to close") { detail.isFinishing }
        assertEquals(listOf(3, 2, 435), order("3101").let { listOf(it["orderStatus"].asInt, it["chargeType"].asInt, it["actualAmount"].asInt) })
    }

    @Test
    fun evasionOrderNotConfirmedSettlesByDurationWithAReason() {
        val evasion = fromLot(R.id.btn_evasion_statistics, EvasionStatisticsActivity::class.java)
        val list = evasion.findViewById<RecyclerView>(R.id.recyclerView)
        await(listOf("粤B9F001", "粤B2H552", "粤B7L300")) { plates(list) }
        // Moving the start to 6 days ago drops 粤B7L300, which falls outside the new range.
        pick(evasion.findViewById(R.id.date_range_picker_view), R.id.tv_start_time, 6)
        await(listOf("粤B9F001", "粤B2H552")) { plates(list) }
        clickText(evasion.findViewById(R.id.tab_layout), app.getString(R.string.work_not_confirm))
        await(listOf("粤B9F001")) { plates(list) }
        row(list, "粤B9F001").findViewById<View>(R.id.btn_pay_by_duration).performClick()
        // The chosen radio button's label is what the order is expected to store as fleeReason.
        val reason = dialog().findViewById<RadioButton>(R.id.rb_reason_2).apply { isChecked = true }.text.toString()
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(emptyList<String>()) { plates(list) }
        val o = order("3201")
        // Settling by duration stores 1200 hundredths, chargeType 1 and status 3.
        assertEquals(listOf<Any>(3, 1, 1200, reason), listOf<Any>(o["orderStatus"].asInt, o["chargeType"].asInt, o["actualAmount"].asInt, o["fleeReason"].asString))
    }

    @Test
    fun evasionCloseAndReorderAskFirst() {
        val evasion = fromLot(R.id.btn_evasion_statistics, EvasionStatisticsActivity::class.java)
        val list = evasion.findViewById<RecyclerView>(R.id.recyclerView)
        await(3) { plates(list).size }
        row(list, "粤B2H552").findViewById<View>(R.id.btn_close).performClick()
        val asked = dialog()
        // Cancelling the question must leave order 3202 at status 10. Confirming moves it to 13,
        // and confirming a reorder returns 3201 to 10.
        asked.findViewById<View>(R.id.text_cancel).performClick()
        waitFor("the question to close") { !asked.isShowing }
        assertEquals(10, order("3202")["orderStatus"].asInt)
        row(list, "粤B2H552").findViewById<View>(R.id.btn_close).performClick()
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(13) { order("3202")["orderStatus"].asInt }
        await(listOf(app.getString(R.string.work_close_order_success))) { toast() }
        row(list, "粤B9F001").findViewById<View>(R.id.btn_reorder).performClick()
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        await(10) { order("3201")["orderStatus"].asInt }
    }

    @Test
    fun evasionDetailSettlesATypedAmountWithAReason() {
        val evasion = fromLot(R.id.btn_evasion_statistics, EvasionStatisticsActivity::class.java)
        val list = evasion.findViewById<RecyclerView>(R.id.recyclerView)
        await(3) { plates(list).size }
        row(list, "粤B9F001").performClick()
        val detail = open(EvasionDetailActivity::class.java)
        // The charge item shows "12.00" followed by the currency unit string, and the leave time
        // must end in 12:00:00.
        await(listOf(app.getString(R.string.work_not_confirm), "粤B9F001", "12.00" + app.getString(R.string.common_pay_unit))) {
            listOf(R.id.item_order_status, R.id.item_license_number, R.id.item_charge_count).map { texts(detail.findViewById(it)).lastOrNull() }
        }
        assertTrue(texts(detail.findViewById(R.id.item_leave_time)).last().endsWith("12:00:00"))
        detail.findViewById<View>(R.id.btn_pay_by_time).performClick()
        // "8.2" is stored as 820 hundredths, with chargeType 2 and the checked reason.
        dialog().findViewById<InputLayoutView>(R.id.input_content).setText("8.2")
        val reason = dialog().findViewById<RadioButton>(R.id.rb_reason_3).apply { isChecked = true }.text.toString()
        dialog().findViewById<View>(R.id.text_confirm).performClick()
        waitFor("the detail to close") { detail.isFinishing }
        val o = order("3201")
        assertEquals(listOf<Any>(3, 2, 820, reason), listOf<Any>(o["orderStatus"].asInt, o["chargeType"].asInt, o["actualAmount"].asInt, o["fleeReason"].asString))
    }

    @Test
    fun screensNothingStartsOpenWithTheirExtras() {
        login()
        // Started by Intent, with lot 101 passed in the "ParkingLotId" extra. The expected list
        // has three 3-text rows and totals of "2" and "1".
        val inOut = open(InOutStatisticsActivity::class.java, lotIntent(InOutStatisticsActivity::class.java))
        await(listOf<Any>(3, "2", "1")) {
            listOf(rows(inOut.findViewById(R.id.xrv_list_content_container)).count { it.size == 3 },
                text(inOut, R.id.tv_left_value), text(inOut, R.id.tv_right_value))
        }
        val titles = mapOf(
            OperationalOverviewActivity::class.java to "North Operation Centre",
            ChargingStatisticsOverviewActivity::class.java to app.getString(R.string.work_charge_statistics),
            EvasionStatisticsOverviewActivity::class.java to app.getString(R.string.work_charge_statistics),
            IllegalStatisticsOverviewActivity::class.java to app.getString(R.string.work_illegal_statistics),
            InOutStatisticsOverviewActivity::class.java to app.getString(R.string.work_in_out_statistics))
        // Each screen opened this way must show its title and must not finish itself straight
        // after starting.
        for ((cls, title) in titles) {
            val screen = open(cls, lotIntent(cls))
            assertEquals(title, text(screen, R.id.tv_title))
            assertFalse(screen.isFinishing)
        }
    }

    // ------------------------------------------------------------------ helpers

    private fun lotIntent(cls: Class<*>) = Intent(app, cls).putExtra("ParkingLotId", "101")

    /**
     * first() throws when no centre has id "1"; callers must already hold the backend lock.
     */
    private fun centre(): JsonObject =
        backend.state().getAsJsonArray("centers").map { it.asJsonObject }.first { it["operationCenterId"].asString == "1" }

    private fun order(id: String): JsonObject = synchronized(backend.state()) {
        // Returns a copy, so assertions read a snapshot taken under the lock.
        backend.state().getAsJsonArray("orders").map { it.asJsonObject }.first { it["id"].asString == id }.deepCopy()
    }

    /** Home's work tab → the Harbour Road lot → the button that starts [cls]. */
    private fun <T : Activity> fromLot(button: Int, cls: Class<T>): T {
        login()
        // Location permissions are granted before the home screen starts, since it is built with
        // them in place.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        // single() requires exactly one lot list fragment, and view!! requires that it has been
        // created.
        val lots = home.supportFragmentManager.fragments.filterIsInstance<ParkingLotListFragment>().single()
            .view!!.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the lots") { rows(lots).any { "Harbour Road Lot" in it } }
        row(lots, "Harbour Road Lot").performClick()
        // open is given the class of the activity each click is expected to start.
        open(ParkingLotDetailsActivity::class.java).findViewById<View>(button).performClick()
        return open(cls)
    }

    /** The report menu's first entry in [grid]. */
    private fun <T : Activity> report(grid: Int, cls: Class<T>): T {
        val menu = fromLot(R.id.btn_operational_report, OperationalReportActivity::class.java)
        val list = menu.findViewById<RecyclerView>(grid)
        // The grid fills asynchronously, so the first child only exists after the menu loads.
        waitFor("the menu") { list.childCount > 0 }
        list.getChildAt(0).performClick()
        return open(cls)
    }

    /** Picks the day [daysAgo] on one side of a date range, through its picker dialog. */
    private fun pick(range: DateRangePickerView, side: Int, daysAgo: Int) {
        Thread.sleep(1000) // the range view drops a tap within a second of the last one
        range.findViewById<View>(side).performClick()
        // The picker taken is the dialog opened by the click on the date side just above.
        val picker = ShadowDialog.getLatestDialog()
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -daysAgo) }
        // Calendar.MONTH counts from zero, hence the +1. Wheel items are number strings, so a date
        // in January selects "1"; indexOfFirst gives -1 if the value is not listed.
        for ((id, value) in listOf(R.id.year to day[Calendar.YEAR], R.id.month to day[Calendar.MONTH] + 1, R.id.day to day[Calendar.DAY_OF_MONTH])) {
            val wheel = picker.findViewById<WheelView>(id)
            wheel.selectedItemPosition = wheel.data.indexOfFirst { it == "$value" }
        }
        picker.findViewById<View>(R.id.btn_confirm).performClick()
    }

    /** Runs the looper until [actual] gives [expected]; on timeout fails showing both. */
    private fun <T> await(expected: T, actual: () -> T) {
        // waitFor's description is the expected value as text.
        try {
            waitFor("$expected") { actual() == expected }
        } catch (e: IllegalStateException) {
            // The catch re-reads the value so the failure message shows both sides; if the value
            // matches by then, the test carries on.
            assertEquals(expected, actual())
        }
    }

    private fun dialog(): Dialog {
        // Only dialogs that have a text_confirm view count, so other dialogs are never returned.
        waitFor("a dialog") { shown() != null }
        return shown()!!
    }

    /**
     * lastOrNull takes the most recently shown such dialog that is still showing.
     */
    private fun shown() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.text_confirm) != null }

    /**
     * Gives all visible texts of the latest toast's view, or null when no toast has been shown.
     */
    private fun toast() = ShadowToast.getLatestToast()?.view?.let { texts(it) }

    private fun clickText(root: View, text: String) {
        // Searches children first, falling back to the view itself. So the innermost clickable
        // view whose visible texts include exactly text is found, earliest in child order.
        fun find(v: View): View? = (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            ?: v.takeIf { it.hasOnClickListeners() && text in texts(it) }
        // Fails with a NullPointerException when no clickable view carries that text.
        find(root)!!.performClick()
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Rows with no visible text are dropped from the result.
     */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { texts(rv.getChildAt(it)) }.filter { it.isNotEmpty() }

    /**
     * Matches by substring, so the first child with any text containing text is returned.
     */
    private fun row(rv: RecyclerView, text: String) =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { v -> texts(v).any { text in it } }

    private fun plates(rv: RecyclerView) = (0 until rv.childCount).mapNotNull {
        // Keeps what follows the last ":" trimmed, so a labelled plate yields just the plate.
        // Children without tv_license_number are skipped.
        rv.getChildAt(it).findViewById<TextView>(R.id.tv_license_number)?.text?.toString()?.substringAfterLast(":")?.trim()
    }

    private fun texts(view: View): List<String> = when {
        // INVISIBLE and GONE views contribute nothing, and neither do their descendants.
        view.visibility != View.VISIBLE -> emptyList()
        // Blank TextViews are dropped; texts come out in depth-first child order.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
