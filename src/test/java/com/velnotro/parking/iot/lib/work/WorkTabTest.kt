/*
 * Drives Home's work tab, a lot's detail screen and a lock's detail screen under Robolectric
 * against the test backend, comparing what the screens show with what the backend state records.
 * Each test starts from a helper that logs in and walks forward: workTab opens Home and waits
 * until the lot list has settled, lotDetail taps the first lot row, and lockDetail taps the first
 * device in that lot's grid. Screen content is compared as lists of visible, non-blank texts per
 * RecyclerView child via rows and texts. Commands sent to locks are read back from the backend's
 * "controls" array while holding the lock on its state object, and started screens are taken from
 * the application's started-activity queue by opened.
 */
package com.velnotro.parking.iot.lib.work

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.velnotro.parking.BackendTest
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.ui.work.lock.ParkingLockDetailActivity
import com.velnotro.parking.iot.lib.ui.work.lock.ParkingLockDetailV2Activity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotDetailsActivity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotListFragment
import com.velnotro.parking.iot.lib.ui.work.lot.StatementWebViewActivity
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** J-08..J-22: Home's work tab, a lot's detail and a lock's detail against the backend stand-in (a phone-sized screen,
 *  so the lot's device grid gets room below its header). */
@Config(qualifiers = "w411dp-h891dp")
class WorkTabTest : BackendTest() {

    // ---------------------------------------------------------------- work tab (J-08..J-13)

    @Test
    fun lotsOfMyCentreNearestFirst() {
        val tab = workTab()
        val rows = rows(tab.view!!.findViewById(R.id.recyclerView))
        // Before any location is simulated, Harbour Road Lot comes first, and the first text of
        // each row is the lot name.
        assertEquals(listOf("Harbour Road Lot", "Civic Square Lot"), rows.map { it[0] })
        // After the address, each row shows five counters as "count\nlabel", each with a count of
        // 1 here: unrecorded, low power, offline, awaiting check and exception.
        assertEquals(listOf("18 Harbour Road") + listOf(R.string.device_unrecord, R.string.work_low_power,
            R.string.device_offline, R.string.device_wait_check, R.string.device_exception).map { "1\n${str(it)}" }, rows[0].drop(1))
        // After this GPS fix the list must reorder with Civic Square Lot first, so the order
        // follows distance from the fix.
        locate(22.5500, 114.0640)
        waitFor("nearest first") { lotNames(tab) == listOf("Civic Square Lot", "Harbour Road Lot") }
    }

    @Test
    fun deniedLocationWarnsAndStillListsTheLots() {
        login()
        // Unlike workTab, no location permission is granted before Home is built.
        val tab = tab(Robolectric.buildActivity(HomePageActivity::class.java).setup().get())
        // The system's answer to the tab's own request (code 1); Home's sign-in tab asks for location too.
        tab.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // The lots still load even though both location permissions were denied, and the warning
        // toast is checked only once they are there.
        waitFor("the lots") { lotNames(tab).size == 2 }
        assertEquals(str(R.string.no_location_permission_tips), toast())
    }

    @Test
    fun searchFiltersTheLoadedLots() {
        val tab = workTab()
        val search = tab.view!!.findViewById<EditText>(R.id.et_search)
        // "Civic" keeps only the lot whose name contains it.
        search.setText("Civic")
        waitFor("search") { lotNames(tab) == listOf("Civic Square Lot") }
        // Lower-case "civic" matches nothing here, and the empty result shows the error_260 string
        // as its single row.
        search.setText("civic")
        waitFor("empty search") { lotNames(tab) == listOf(str(R.string.error_260)) }
        // Clearing through the delete icon restores both lots in their earlier order.
        tab.view!!.findViewById<View>(R.id.iv_search_delete).performClick()
        waitFor("all again") { lotNames(tab) == listOf("Harbour Road Lot", "Civic Square Lot") }
    }

    @Test
    fun switchOperationCentre() {
        val tab = workTab()
        val team = tab.view!!.findViewById<TextView>(R.id.tv_team_name)
        assertEquals("North Operation Centre", team.text.toString())
        tab.view!!.findViewById<View>(R.id.btn_switch_team).performClick()
        // The centre picker is found through the activity's views, not the fragment's view.
        val popup = tab.requireActivity().findViewById<RecyclerView>(R.id.rcv_team)
        waitFor("the centres") { rows(popup).size == 2 }
        assertEquals(listOf(listOf("North Operation Centre"), listOf("South Operation Centre")), rows(popup))
        // Tapping the second row picks South Operation Centre, whose only lot is Riverside Lot.
        popup.getChildAt(1).performClick()
        waitFor("the switch") { lotNames(tab) == listOf("Riverside Lot") }
        waitFor("the popup to close") { !popup.isAttachedToWindow }
        assertEquals("South Operation Centre", team.text.toString())
        // The choice is stored in TSmartCore's current centre id and in the backend's user record
        // as choiceCenter, which is read under the state lock.
        assertEquals("2", TSmartCore.getInstance().getCurrentOperationCenterId())
        assertEquals("2", synchronized(backend.state()) { user().get("choiceCenter").asString })
    }

    @Test
    fun statementsPageCarriesTokenAndCentre() {
        val tab = workTab()
        tab.view!!.findViewById<View>(R.id.layout_statement).performClick()
        val page = opened(StatementWebViewActivity::class.java)
        // all flattens the layout_web subtree, which must hold exactly one WebView.
        val web = all(page.findViewById(R.id.layout_web)).filterIsInstance<WebView>().single()
        val url = shadowOf(web).lastLoadedUrl
        // The URL carries the current token and centre 1, followed by a time parameter whose value
        // is not checked.
        assertTrue(url, url.startsWith("https://h5.app.example/index.html?token=${TSmartCore.getInstance().getTSToken()!!.token}&centerid=1&time="))
        // The page registers a JavaScript interface named "android", and calling goBackHomeExit on
        // it, as the web page would, must finish the activity.
        val bridge = shadowOf(web).getJavascriptInterface("android") as StatementWebViewActivity.AndroidInterface
        bridge.goBackHomeExit()
        assertTrue(page.isFinishing)
    }

    @Test
    fun afterSaleIsOnlyAToast() {
        val tab = workTab()
        tab.view!!.findViewById<View>(R.id.layout_after_sale).performClick()
        // The tile opens no screen; the test only waits for a toast with this fixed text.
        waitFor("the toast") { toast() == "售后管理" }
    }

    // ---------------------------------------------------------------- lot detail (J-14..J-16)

    @Test
    fun lotDetailCountersGridFilterAndSearch() {
        val lot = lotDetail()
        assertEquals("Harbour Road Lot", text(lot, R.id.tv_parking_lot_name))
        assertEquals("18 Harbour Road", text(lot, R.id.tv_parking_lot_address))
        // Each counter reads "number\nlabel": 4 spaces in total, 2 under device_empty and 2 under
        // device_full.
        assertEquals("4\n${str(R.string.work_parking_space_total)}", text(lot, R.id.tv_lot_total))
        assertEquals("2\n${str(R.string.device_empty)}", text(lot, R.id.tv_lot_idle))
        assertEquals("2\n${str(R.string.device_full)}", text(lot, R.id.tv_lot_working))
        assertEquals("1", text(lot, R.id.tv_stop_violation_statistics_num))
        assertEquals("2", text(lot, R.id.tv_evasion_statistics_num))
        val states = lot.findViewById<RecyclerView>(R.id.rcv_device_state)
        // The state filter starts with "all", then five states with one device each, with
        // exception listed before wait-check.
        assertEquals(listOf(listOf(str(R.string.work_all)), listOf(str(R.string.work_car_not_record), "1"),
            listOf(str(R.string.work_low_power), "1"), listOf(str(R.string.device_offline), "1"),
            listOf(str(R.string.device_exception), "1"), listOf(str(R.string.device_wait_check), "1")), rows(states))
        val grid = lot.findViewById<RecyclerView>(R.id.rcv_device_list)
        assertEquals(listOf(
            listOf("A-001", str(R.string.device_auto_up), "粤B12345"),
            listOf("A-002", str(R.string.device_empty), "-------"),
            listOf("A-003", str(R.string.device_offline), "-------"),
            listOf("A-004", str(R.string.device_manual_up), "粤BD12345", str(R.string.device_wait_check), str(R.string.device_exception))
        ), rows(grid).map { it.filterNot { t -> t.matches(Regex(" ?\\d\\d:\\d\\d")) } })
        // The third chip is low power, which leaves only A-002.
        states.getChildAt(2).performClick()
        waitFor("low power") { spaces(grid) == listOf("A-002") }
        // Going back to "all" first means the search runs over every device.
        states.getChildAt(0).performClick()
        val search = lot.findViewById<EditText>(R.id.et_search)
        search.setText("bd1")
        // Only A-004 is expected for "bd1"; its plate is the only one shown that contains BD1.
        waitFor("search") { spaces(grid) == listOf("A-004") }
        search.setText("nothing")
        // As on the work tab, an empty result shows error_260 as its only row.
        waitFor("empty search") { spaces(grid) == listOf(str(R.string.error_260)) }
        lot.findViewById<View>(R.id.iv_search_delete).performClick()
        waitFor("all again") { spaces(grid).size == 4 }
    }

    @Test
    fun lotPhotosOpenInTheViewer() {
        val lot = lotDetail()
        lot.findViewById<View>(R.id.iv_parking_pic).performClick()
        val viewer = opened(MulPhotoShowActivity::class.java)
        // The viewer receives the lot's pictures in the "urls" string-list extra, here one file on
        // the test backend, and its counter reads 1/1.
        assertEquals(listOf(backend.url() + "/files/sample.png"), viewer.intent.getStringArrayListExtra("urls"))
        assertEquals("1/1", text(viewer, R.id.tv_pic_num))
    }

    @Test
    fun scannedSpaceCodeOpensItsLock() {
        val lot = lotDetail()
        // With the camera granted up front, the scan button starts the scanner for a result
        // instead of asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        lot.findViewById<View>(R.id.btn_scan).performClick()
        // The intent started for a result is kept so the scanner's answer can be routed back to
        // the lot screen.
        val scan = shadowOf(lot).peekNextStartedActivityForResult().intent
        val scanner = open(ScanActivity::class.java)
        // A bare CODE_128 value goes in, and whatever result the scanner sets is handed back,
        // which the lot screen rejects with the QR-code error toast.
        scanner.onScanResultCallback(Result("1000000012", null, null, BarcodeFormat.CODE_128))
        shadowOf(lot).receiveResult(scan, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        waitFor("bad code") { toast() == str(R.string.work_qrcode_error) }
        // A QR URL whose code parameter holds the same number is accepted and opens the V2 lock
        // screen for device id 1002, passing the lot name along.
        shadowOf(lot).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("QRCodeText", "https://qr.example/p?code=1000000012"))
        val lock = opened(ParkingLockDetailV2Activity::class.java)
        assertEquals("1002", lock.intent.getStringExtra("id"))
        assertEquals("Harbour Road Lot", lock.intent.getStringExtra("ParkingLotName"))
    }

    // ---------------------------------------------------------------- lock detail (J-17..J-22)

    @Test
    fun lockStatusAndAttributes() {
        val lock = lockDetail()
        assertEquals("A-001", text(lock, R.id.tv_title))
        assertEquals(str(R.string.device_online), text(lock, R.id.tv_online))
        assertEquals(str(R.string.device_normal), text(lock, R.id.tv_state))
        assertEquals(str(R.string.device_auto_up), text(lock, R.id.tv_car_state))
        assertEquals(str(R.string.device_recorded), text(lock, R.id.tv_record_state))
        // Expands the attribute block, after which its toggle reads device_attribute_hide.
        moreAttributes(lock)
        assertEquals(str(R.string.device_attribute_hide), text(lock, R.id.tv_more_option))
        val rows = mapOf(R.id.item_parking_lock_num to "PL2401001", R.id.item_bt_mac to "C8:47:8C:00:10:01",
            R.id.item_license_number to "粤B12345", R.id.item_license_color to str(R.string.common_blue),
            R.id.item_qrcode to "1000000001", R.id.item_firmware_version_1 to "V 1.2.3",
            R.id.item_firmware_version_2 to "V 2.0.1", R.id.item_license_pic to str(R.string.common_check),
            R.id.item_volume_setting to "8", R.id.item_max_locked_rotor_current to "64", R.id.item_board_status to "升板完成")
        // The value of each ItemSettingOption row is its last visible text.
        rows.forEach { (id, value) -> assertEquals(value, texts(lock.findViewById(id)).last()) }
        assertTrue(lock.findViewById<SwitchCompat>(R.id.switch_work_state).isChecked)
        val menu = rows(lock.findViewById(R.id.rcv_function)).map { it.single() }
        // The function grid holds 17 entries, and only the first three are checked by name.
        assertEquals(17, menu.size)
        assertEquals(listOf(R.string.work_inspection_take_pic, R.string.work_device_param, R.string.work_device_up_board).map { str(it) }, menu.take(3))
    }

    @Test
    fun upBoardAfterConfirmation() {
        val lock = lockDetail()
        menu(lock, R.string.work_device_up_board)
        // Up-board asks for confirmation first; the first two texts in the dialog are
        // device_please_config and device_ask_for_control.
        assertEquals(listOf(str(R.string.device_please_config), str(R.string.device_ask_for_control)), dialogTexts().take(2))
        dialogButton(R.id.text_cancel).performClick()
        waitFor("dismissed") { !ShadowDialog.getLatestDialog().isShowing }
        // Cancelling records no control on the backend.
        assertEquals(0, controls().size)
        menu(lock, R.string.work_device_up_board)
        dialogButton(R.id.text_confirm).performClick()
        waitFor("sent") { toast() == str(R.string.work_send_success) }
        // The confirmed command carries i = 18 and v as the string "true", sent for device 1001,
        // which is A-001.
        val cmd = command()
        assertEquals(18, cmd.get("i").asInt)
        assertEquals("true", cmd.get("v").asString)
        assertEquals("1001", controls().single().get("deviceId").asString)
    }

    @Test
    fun volumeIsSentOnlyInRange() {
        val lock = lockDetail()
        moreAttributes(lock)
        Thread.sleep(1000) // the screen drops a second tap within a second
        lock.findViewById<View>(R.id.item_volume_setting).performClick()
        val input = ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).input
        // 16 is rejected: the range toast shows, the dialog stays open and no control is recorded.
        input.setText("16")
        dialogButton(R.id.text_confirm).performClick()
        waitFor("range toast") { toast() == "输入值不在有效范围内" }
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, controls().size)
        // 12 is accepted and sent as numeric v = 12 with i = 17, and the row then shows 12.
        input.setText("12")
        dialogButton(R.id.text_confirm).performClick()
        waitFor("sent") { toast() == str(R.string.work_send_success) }
        val cmd = command()
        assertEquals(17, cmd.get("i").asInt)
        assertEquals(12, cmd.get("v").asInt)
        waitFor("shown") { lock.findViewById<ItemSettingOption>(R.id.item_volume_setting).getRightText() == "12" }
    }

    @Test
    fun workStateSwitchSendsWithoutConfirmation() {
        val lock = lockDetail()
        val switch = lock.findViewById<SwitchCompat>(R.id.switch_work_state)
        // The click is made while the switch is pressed, as it would be under a real touch.
        switch.isPressed = true
        switch.performClick()
        waitFor("sent") { toast() == str(R.string.work_send_success) }
        // No dialog comes up: turning the switch off sends i = 42 with v as the string "false" at
        // once.
        val cmd = command()
        assertEquals(42, cmd.get("i").asInt)
        assertEquals("false", cmd.get("v").asString)
    }

    @Test
    fun closeTheSpaceOrder() {
        val lock = lockDetail()
        menu(lock, R.string.work_device_close_order)
        dialogButton(R.id.text_confirm).performClick()
        waitFor("closed") { toast() == str(R.string.close_order_success) }
        synchronized(backend.state()) {
            // Closing sets order 3001's orderStatus to 3 and device 1001's leisureFlag to 0 in the
            // backend state, read under its lock.
            val order = backend.state().getAsJsonArray("orders").map { it.asJsonObject }.single { it.get("id").asString == "3001" }
            assertEquals(3, order.get("orderStatus").asInt)
            val device = backend.state().getAsJsonArray("devices").map { it.asJsonObject }.single { it.get("deviceId").asString == "1001" }
            assertEquals(0, device.get("leisureFlag").asInt)
        }
    }

    @Test
    fun platePhotosOpenInTheViewer() {
        val lock = lockDetail()
        lock.findViewById<View>(R.id.item_license_pic).performClick()
        val viewer = opened(MulPhotoShowActivity::class.java)
        // The plate-picture row opens the same viewer with one URL.
        assertEquals(listOf(backend.url() + "/files/sample.png"), viewer.intent.getStringArrayListExtra("urls"))
    }

    @Test
    fun deprecatedLockDetailOpensWithADeviceIdAndExplainsItsState() {
        login()
        // The older lock screen is opened directly with device id 1004 in the "id" extra, with no
        // lot screen before it.
        val lock = Robolectric.buildActivity(ParkingLockDetailActivity::class.java,
            Intent(app, ParkingLockDetailActivity::class.java).putExtra("id", "1004")).setup().get()
        waitFor("the detail") { text(lock, R.id.tv_title) == "A-004" }
        waitFor("the fault text") { text(lock, R.id.tv_state) == "水位传感器故障，\n升板短时过流" }
        // Tapping the state text shows a dialog whose first two texts are the status title and
        // that same state text.
        lock.findViewById<View>(R.id.tv_state).performClick()
        assertEquals(listOf(str(R.string.device_parking_space_status), "水位传感器故障，\n升板短时过流"), dialogTexts().take(2))
        Thread.sleep(1000) // the screen drops a second tap within a second
        lock.findViewById<View>(R.id.item_heartbeat_cycle).performClick()
        ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).input.setText("600")
        dialogButton(R.id.text_confirm).performClick()
        waitFor("sent") { controls().isNotEmpty() }
        // A heartbeat of 600 is sent as i = 60, t = 4, v = 600.
        assertEquals(listOf(60, 4, 600), command().let { c -> listOf("i", "t", "v").map { c.get(it).asInt } })
    }

    @Test
    fun heartbeatPastOneByteIsSentAsAShort() {
        val lock = lockDetail()
        lock.findViewById<View>(R.id.item_heartbeat_cycle).performClick()
        ShadowDialog.getLatestDialog().findViewById<InputLayoutView>(R.id.input_content).input.setText("1440")
        dialogButton(R.id.text_confirm).performClick()
        waitFor("sent") { toast() == str(R.string.work_send_success) }
        // 1440 is more than 255, the largest unsigned byte, yet it arrives whole as v = 1440 with
        // the same i and t as 600.
        assertEquals(listOf(60, 4, 1440), command().let { c -> listOf("i", "t", "v").map { c.get(it).asInt } })
    }

    // ---------------------------------------------------------------- helpers

    private fun workTab(): ParkingLotListFragment {
        login()
        // Location is granted here, unlike in the denied-permission test.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val tab = tab(Robolectric.buildActivity(HomePageActivity::class.java).setup().get())
        // Two rows are not enough on their own: settled also waits out a second load that can
        // still reset the list.
        waitFor("the lots") { lotNames(tab).size == 2 && settled() }
        return tab
    }

    /** No request in flight, nor any started by the answers already in: the tab loads its lots twice on start (the
     *  centre switch and the resumed user info), in either order, and the later load resets the list. */
    private fun settled(): Boolean {
        // build() is used as an OkHttp client, whose dispatcher counts running and queued calls.
        val calls = TSmartHttpManager.instance.build().dispatcher
        if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) return false
        // Idling the main looper delivers answers that have already arrived, and the second count
        // catches any calls those answers start.
        shadowOf(Looper.getMainLooper()).idle()
        return calls.runningCallsCount() + calls.queuedCallsCount() == 0
    }

    /**
     * single fails unless Home holds exactly one ParkingLotListFragment.
     */
    private fun tab(home: HomePageActivity) =
        home.supportFragmentManager.fragments.filterIsInstance<ParkingLotListFragment>().single()

    private fun lotDetail(): ParkingLotDetailsActivity {
        val tab = workTab()
        // Taps the first lot row, which is Harbour Road Lot while no location is set.
        tab.view!!.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0).performClick()
        val lot = opened(ParkingLotDetailsActivity::class.java)
        // Four devices in the grid show that the lot's device list has loaded.
        waitFor("the devices") { spaces(lot.findViewById(R.id.rcv_device_list)).size == 4 }
        return lot
    }

    private fun lockDetail(): ParkingLockDetailV2Activity {
        val lot = lotDetail()
        // The first grid cell is A-001.
        lot.findViewById<RecyclerView>(R.id.rcv_device_list).getChildAt(0).performClick()
        val lock = opened(ParkingLockDetailV2Activity::class.java)
        // Volume 8, the title and a non-empty function grid together show that the lock detail has
        // loaded.
        waitFor("the lock") { lock.findViewById<ItemSettingOption>(R.id.item_volume_setting).getRightText() == "8" &&
                text(lock, R.id.tv_title) == "A-001" && rows(lock.findViewById(R.id.rcv_function)).isNotEmpty() }
        return lock
    }

    /** Opens the screen of cls that the app started, passing over the permission requests of Home's other tabs. */
    private fun <T : Activity> opened(cls: Class<T>): T {
        var started: Intent? = null
        waitFor(cls.simpleName) {
            // Pops started intents until one targets cls, and every intent popped before it is
            // discarded.
            started = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.component?.className == cls.name }
            started != null
        }
        return open(cls, started)
    }

    private fun moreAttributes(lock: Activity) {
        lock.findViewById<View>(R.id.tv_more_option).performClick()
        // Fails if the attribute block is not visible after the toggle.
        assertEquals(View.VISIBLE, lock.findViewById<View>(R.id.more_attribute_layout).visibility)
    }

    private fun menu(lock: Activity, name: Int) {
        // Taps the one function cell whose only visible text is the given string; single fails if
        // none or several match.
        val grid = lock.findViewById<RecyclerView>(R.id.rcv_function)
        (0 until grid.childCount).map { grid.getChildAt(it) }.single { texts(it) == listOf(str(name)) }.performClick()
    }

    private fun locate(lat: Double, lng: Double) {
        // The fix is stamped with the current time.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lng; time = System.currentTimeMillis()
        })
    }

    /**
     * The first user in the backend state, which the switch test reads under the state lock.
     */
    private fun user(): JsonObject = backend.state().getAsJsonArray("users")[0].asJsonObject

    private fun controls(): List<JsonObject> = synchronized(backend.state()) {
        // A missing controls array counts as no control sent.
        backend.state().getAsJsonArray("controls")?.map { it.asJsonObject } ?: emptyList()
    }

    /**
     * Requires exactly one control with exactly one entry in its commandList.
     */
    private fun command() = controls().single().getAsJsonArray("commandList").single().asJsonObject

    private fun dialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    private fun dialogButton(id: Int): View = ShadowDialog.getLatestDialog().findViewById(id)

    /**
     * The first visible text of the latest toast's view, or null when no toast has a view.
     */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view?.let { texts(it).firstOrNull() }

    private fun str(id: Int) = app.getString(id)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun lotNames(tab: ParkingLotListFragment) = rows(tab.view!!.findViewById(R.id.recyclerView)).map { it[0] }

    private fun spaces(grid: RecyclerView) = rows(grid).map { it[0] }

    /** The rows shown, without the adapter's load-more footer. */
    private fun rows(rv: RecyclerView) = (0 until rv.childCount).map { rv.getChildAt(it) }
        .filter { rv.getChildViewHolder(it).itemViewType != BaseQuickAdapter.LOAD_MORE_VIEW }.map { texts(it) }.filter { it.isNotEmpty() }

    /**
     * Lists the view and every descendant depth-first, each parent before its children.
     */
    private fun all(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { all(view.getChildAt(it)) } else emptyList()

    /**
     * A view that is not VISIBLE hides its whole subtree, and blank TextViews are dropped, so
     * results hold only readable text.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
