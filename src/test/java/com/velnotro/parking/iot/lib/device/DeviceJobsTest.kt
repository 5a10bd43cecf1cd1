/*
 * Runs the device screens end to end under Robolectric against the shared test backend. Covered
 * are the device log with paging and a date filter, parking records, firmware upgrade, fault
 * reports with an album photo, QR code exchange, entering a new device, map position, parameters,
 * inspection photos, full-screen photos and scan results. Most tests log in and open a lock's
 * detail with detail, choose an entry from its function menu with menu, and then open the activity
 * that entry started. Actions are clicks followed by draining the main looper. Outcomes are read
 * from views, toasts and the backend's JSON state, which is locked on its own object whenever it
 * is read or changed. A shadow replaces the platform geocoder so that every position lookup gives
 * one fixed street.
 */
package com.velnotro.parking.iot.lib.device

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.MapView
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.base.view.wheel.WheelPicker
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.iot.lib.adapter.ParkingLockMenuAdapter
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.ui.work.DeviceLocationActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceEnterActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceFaultReportingActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceLogRecordActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceParamActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceParamActivityV2
import com.velnotro.parking.iot.lib.ui.work.device.ExchangeQRCodeActivity
import com.velnotro.parking.iot.lib.ui.work.device.FirmwareUpgradeActivity
import com.velnotro.parking.iot.lib.ui.work.device.IssueReportActivity
import com.velnotro.parking.iot.lib.ui.work.device.ParkingRecordActivity
import com.velnotro.parking.iot.lib.ui.work.lock.ParkingLockDetailV2Activity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotDetailsActivity
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.ui.work.pic.PhotoShowActivity
import com.velnotro.parking.iot.lib.ui.work.pic.TakePictureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import java.io.OutputStream
import java.util.Locale
import javax.imageio.ImageIO

/** J-23 … J-33: the device, photo and scan screens, reached from a lock's detail as the app reaches them. */
@Config(shadows = [DeviceJobsTest.StreetGeocoder::class])
class DeviceJobsTest : BackendTest() {

    /** The platform geocoder is a network service: every fix resolves to one street address. */
    @Implements(Geocoder::class)
    class StreetGeocoder {
        /**
         * Ignores the coordinates and the count, and returns one address whose first line is the
         * street. deviceEnter later waits for that street in the position item.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, max: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { setAddressLine(0, "Harbour Road 1") })

        companion object {
            // isPresent is static on Geocoder, so its shadow sits in the companion with
            // @JvmStatic. Returning true makes Geocoder.isPresent() report that a geocoder is
            // available.
            @JvmStatic
            @Implementation
            fun isPresent() = true
        }
    }

    @Test
    fun deviceLogPagesAndFiltersByDate() {
        // The backend state is one shared JSON tree. Holding its lock while adding entries keeps
        // other users of the tree from seeing it half-changed.
        synchronized(backend.state()) {
            val logs = device("1001").getAsJsonArray("logs")
            // Adds 25 old entries to device 1001's logs. The final count of 27 means 2 were
            // already there, so a first page of 20 leaves 7 rows for the second page.
            for (i in 1..25) logs.add(JsonObject().apply {
                addProperty("operationType", "Old $i")
                addProperty("detailAnalysis", "d$i")
                // Seconds 01..25 give each added entry a distinct createTime.
                addProperty("createTime", "2020-01-01 00:00:%02d".format(i))
            })
        }
        menu(detail("1001"), R.string.work_device_log)
        val log = open(DeviceLogRecordActivity::class.java)
        val list = log.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("first page") { list.adapter!!.itemCount == 20 }
        // Row 0 shows one of the device's original entries, not one of the added ones.
        assertEquals("Heartbeat", rowText(list, 0, R.id.tv_type))
        assertEquals("Battery 86%", rowText(list, 0, R.id.tv_detail))
        // A quick upward drag on the refresh layout must load the next page, bringing the count
        // from 20 to 27.
        pullUp(log.findViewById(R.id.refreshLayout))
        waitFor("second page") { list.adapter!!.itemCount == 27 }

        // Confirming the start-date dialog without moving its wheels must narrow the list to the 2
        // entries that were not added here.
        log.findViewById<View>(R.id.tv_start_time).performClick()
        idle()
        click(ShadowDialog.getLatestDialog().window!!.decorView.findViewById(R.id.btn_confirm))
        waitFor("today's logs") { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun parkingRecordsOfTheSpace() {
        menu(detail("1001"), R.string.work_parking_record)
        val records = open(ParkingRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("records") { list.adapter!!.itemCount == 2 }
        // Row 0 holds the plate and its colour. The row fields are read as the adapter formats
        // them, labels included.
        assertEquals("车牌号：粤B12345", rowText(list, 0, R.id.tv_license_plate))
        assertEquals("蓝色", rowText(list, 0, R.id.tv_license_plate_color_content))
        // Row 1 is the flagged record: its illegal marker shows, the flee marker is hidden, and
        // the amount due is shown with two decimals.
        val illegal = row(list, 1)
        assertEquals("车牌号：粤B3C456", illegal.findViewById<TextView>(R.id.tv_license_plate).text.toString())
        assertEquals(View.VISIBLE, illegal.findViewById<View>(R.id.tv_illegalFlag).visibility)
        assertEquals(View.GONE, illegal.findViewById<View>(R.id.tv_flee).visibility)
        assertEquals("应付：20.00 元", illegal.findViewById<TextView>(R.id.tv_ought_pay).text.toString())
    }

    @Test
    fun firmwareUpgradeDownloadsThenFailsWithoutDeviceAnswer() {
        val upgrade = firmware(detail("1001"))
        val newest = upgrade.findViewById<TextView>(R.id.tv_newest_version)
        // Polls until the newest-version label ends with the mission's version. The
        // current-version label is a resource string joined to the version with a colon.
        waitFor("mission") { newest.text.endsWith("1.2.4") }
        assertEquals(app.getString(R.string.device_current_version) + ":1.2.3", text(upgrade, R.id.tv_current_version))
        assertEquals("Improves board-up reliability", text(upgrade, R.id.tv_message))
        upgrade.findViewById<View>(R.id.btn_upgrade).performClick()
        // The download lands in the app's private file named soft, and a non-zero length shows
        // that it has been written.
        waitFor("download") { app.getFileStreamPath("soft").length() > 0 }
        // No device answers the upgrade, so the screen has to give up by itself. The wait is
        // raised to 30000 ms for that countdown, after which the upgrade button shows again for a
        // retry.
        waitFor("30 s countdown", 30000) { text(upgrade, R.id.tv_result_message) == app.getString(R.string.device_upgrade_fail) }
        assertEquals(View.VISIBLE, upgrade.findViewById<View>(R.id.btn_upgrade).visibility)
    }

    @Test
    fun firmwareOfAnUpToDateDeviceHasNoMission() {
        val upgrade = firmware(detail("1002"))
        // Device 1002 gets no upgrade mission from the backend, and the result text says so.
        waitFor("no mission") { text(upgrade, R.id.tv_result_message) == app.getString(R.string.device_no_upgrade_mission) }
    }

    @Test
    fun faultReportWithReasonsPhotoAndText() {
        menu(detail("1001"), R.string.work_fault_report)
        val report = open(DeviceFaultReportingActivity::class.java)
        val reasons = report.findViewById<RecyclerView>(R.id.rv_reason)
        // The backend offers four reasons. Tapping rows 0 and 1 selects two of them, which are
        // later sent as their codes joined by a comma.
        waitFor("reasons") { reasons.adapter!!.itemCount == 4 }
        assertEquals("Board stuck", rowText(reasons, 0, R.id.tv_reason))
        click(row(reasons, 0))
        click(row(reasons, 1))

        // Grants the camera, audio and media permissions that the add cell's chooser and the album
        // picker check.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val pictures = report.findViewById<RecyclerView>(R.id.rv_picture)
        // An empty picture grid holds only the add cell, so its count is 1. The count rises to 2
        // once a photo is picked.
        waitFor("add cell") { pictures.adapter!!.itemCount == 1 }
        click(row(pictures, 0))
        // The JPEG is written first so that its size is known both to the media rows and to the
        // final byte comparison.
        val photo = jpeg(File(app.cacheDir, "fault.jpg"))
        // Registers OnePhotoMediaStore under the media store authority, so the album picker finds
        // exactly one photo.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, OnePhotoMediaStore(photo))
        // Finds the chooser option by its shown text, among the views of the screen's window.
        click(viewWithText(report.window.decorView, "从相册中选择"))
        val picker = open(PictureSelectorSupporterActivity::class.java)
        val grid = picker.findViewById<RecyclerView>(R.id.recycler)
        // Each poll also drains the main looper, because the picker's grid fills only once its
        // posted work runs.
        waitFor("the album's photo") { idle(); grid.adapter?.itemCount == 1 }
        // Ticks the photo's check box, then confirms the selection, which returns the photo to the
        // report screen.
        click(row(grid, 0).findViewById(R.id.btnCheck))
        click(picker.findViewById(R.id.ps_complete_select))
        waitFor("photo in grid") { pictures.adapter!!.itemCount == 2 }
        report.findViewById<EditText>(R.id.edt_content).setText("Board bent")
        report.findViewById<View>(R.id.tv_submit).performClick()
        waitFor("report sent") { report.isFinishing }
        assertEquals("上报成功", toast())

        // Copies the entry while holding the lock, so the checks below read a snapshot rather than
        // the live tree.
        val sent = synchronized(backend.state()) { backend.state().getAsJsonArray("faultReports")[0].asJsonObject.deepCopy() }
        assertEquals("1001", sent["deviceId"].asString)
        assertEquals("BOARD_STUCK,NO_SIGNAL", sent["faultTypeCodes"].asString)
        assertEquals("Board bent", sent["faultDesc"].asString)
        // The image URL must point at the backend's files path. Downloading it must return as many
        // bytes as the written JPEG, showing that the upload arrived whole.
        val url = sent["imagesUrls"].asString
        assertTrue(url, url.startsWith(backend.url() + "/files/"))
        assertEquals(photo.length().toInt(), stored(url).size)
    }

    @Test
    fun faultReportNeedsAReason() {
        menu(detail("1001"), R.string.work_fault_report)
        val report = open(DeviceFaultReportingActivity::class.java)
        waitFor("reasons") { report.findViewById<RecyclerView>(R.id.rv_reason).adapter!!.itemCount == 4 }
        // Submitting with no reason selected must show a toast and keep the screen open, and the
        // backend's faultReports must stay empty.
        report.findViewById<View>(R.id.tv_submit).performClick()
        idle()
        assertEquals("请选择故障现象", toast())
        assertFalse(report.isFinishing)
        synchronized(backend.state()) { assertEquals(0, backend.state().getAsJsonArray("faultReports").size()) }
    }

    @Test
    fun exchangeQrCodeAndReloadDetail() {
        val detail = detail("1002")
        menu(detail, R.string.work_exchange_qrcode)
        // Keeps the intent that the detail started for a result, so the exchange screen's result
        // can be delivered back to the detail later.
        val started = shadowOf(detail).peekNextStartedActivityForResult().intent
        val exchange = open(ExchangeQRCodeActivity::class.java)
        assertEquals("A-002", input(exchange, R.id.input_parking_space_num).text)
        assertEquals("1000000002", input(exchange, R.id.input_code_num).text)
        // Index 1 is the device's second stored code. The exchange replaces that slot, so
        // 1000000002,1000000012 becomes 1000000002,1000000099.
        pickOldCode(exchange, 1)
        assertEquals("1000000012", input(exchange, R.id.old_code_num).text)
        input(exchange, R.id.input_new_code_num).setText("1000000099")
        // tap waits over a second first, so the base screen does not drop the click.
        tap(exchange.findViewById(R.id.btn_save))
        waitFor("exchange") { exchange.isFinishing }
        assertEquals(app.getString(R.string.common_save_success), toast())
        assertEquals("1000000002,1000000099", device("1002")["qrcode"].asString)

        // Handing the exchange screen's result code to the detail makes the detail reload. Its QR
        // item then lists both codes, one per line.
        shadowOf(detail).receiveResult(started, shadowOf(exchange).resultCode, null)
        waitFor("reloaded detail") { detail.findViewById<ItemSettingOption>(R.id.item_qrcode).rightText == "1000000002\n1000000099" }
    }

    @Test
    fun exchangeQrCodeChecks() {
        menu(detail("1002"), R.string.work_exchange_qrcode)
        val exchange = open(ExchangeQRCodeActivity::class.java)
        val save = exchange.findViewById<View>(R.id.btn_save)
        pickOldCode(exchange, 0)
        // A three-digit new code is refused locally with a toast.
        input(exchange, R.id.input_new_code_num).setText("123")
        tap(save)
        assertEquals(app.getString(R.string.work_please_enter_new_qrcode_num), toast())

        // A code already bound elsewhere passes the local checks. The server refuses it, its
        // message is shown as is, and the screen stays open.
        input(exchange, R.id.input_new_code_num).setText("1000000002")
        tap(save)
        waitFor("server refusal") { toast() == "QR code 1000000002 is already bound" }
        assertFalse(exchange.isFinishing)

        // With the current code cleared, the check on that field fails first. The device's codes
        // stay unchanged throughout this test.
        input(exchange, R.id.input_code_num).setText("")
        tap(save)
        assertEquals(app.getString(R.string.work_please_enter_qrcode_num), toast())
        assertEquals("1000000002,1000000012", device("1002")["qrcode"].asString)
    }

    @Test
    fun exchangeQrCodeWithoutPickingTheOldCode() {
        menu(detail("1002"), R.string.work_exchange_qrcode)
        val exchange = open(ExchangeQRCodeActivity::class.java)
        // No old code is picked, and the save replaces the first slot: 1000000002,1000000012
        // becomes 1000000099,1000000012.
        input(exchange, R.id.input_code_num).setText("1000000002")
        input(exchange, R.id.input_new_code_num).setText("1000000099")
        tap(exchange.findViewById(R.id.btn_save))
        waitFor("answer") { toast() != null }
        assertEquals(app.getString(R.string.common_save_success), toast())
        assertEquals("1000000099,1000000012", device("1002")["qrcode"].asString)
    }

    @Test
    fun exchangeQrCodeOfAnUnknownCodeFindsNoDevice() {
        menu(detail("1002"), R.string.work_exchange_qrcode)
        val exchange = open(ExchangeQRCodeActivity::class.java)
        // Leaving the field with a code the backend does not know shows the code error toast.
        // Saving is still possible afterwards, but it ends with the device-not-found toast and
        // changes nothing.
        lookUpCode(exchange, "9999999999")
        waitFor("lookup") { toast() == app.getString(R.string.work_qrcode_error) }
        pickOldCode(exchange, 0)
        input(exchange, R.id.input_new_code_num).setText("1000000099")
        tap(exchange.findViewById(R.id.btn_save))
        // Waits for a different toast, because the lookup's toast is still the latest one when the
        // save starts.
        waitFor("answer") { toast() != app.getString(R.string.work_qrcode_error) }
        assertEquals(app.getString(R.string.work_can_not_find_device), toast())
        assertEquals("1000000002,1000000012", device("1002")["qrcode"].asString)
    }

    @Test
    fun enterNewDeviceIntoLot() {
        val enter = deviceEnter()
        // The lot name carried over from lot 101's detail is shown on the form.
        assertEquals("Harbour Road Lot", enter.findViewById<ItemSettingOption>(R.id.item_parking_lot_name).rightText)
        input(enter, R.id.input_parking_space_num).setText("A-009")
        input(enter, R.id.input_parking_lock_num).setText("PL2409009")
        input(enter, R.id.input_code_num1).setText("1000000091")
        input(enter, R.id.input_code_num2).setText("1000000092")
        enter.findViewById<View>(R.id.btn_save).performClick()
        waitFor("entered") { enter.isFinishing }
        assertEquals(app.getString(R.string.common_save_success), toast())
        val added = synchronized(backend.state()) {
            // The new device is found by its serial. It must belong to lot 101 and hold both codes
            // joined by a comma.
            backend.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["sn"].asString == "PL2409009" }
        }
        assertEquals("101", added["parkingId"].asString)
        assertEquals("A-009", added["parkingNumber"].asString)
        assertEquals("1000000091,1000000092", added["qrcode"].asString)
    }

    @Test
    fun devicePositionOnTheMap() {
        val enter = deviceEnter()
        enter.findViewById<View>(R.id.item_position).performClick()
        val map = open(DeviceLocationActivity::class.java)
        idle()
        val camera = map.findViewById<MapView>(R.id.map).map.cameraPosition
        // The map must be centred on the GPS fix that deviceEnter simulated, at zoom 16.
        assertEquals(22.54, camera.target.latitude, 1e-9)
        assertEquals(114.06, camera.target.longitude, 1e-9)
        assertEquals(16f, camera.zoom)
        // The device-enter label must appear among the visible texts of the map screen.
        assertTrue(texts(map.window.decorView).contains(app.getString(R.string.work_device_enter)))
    }

    @Test
    fun deviceEnterChecks() {
        val enter = deviceEnter()
        val save = enter.findViewById<View>(R.id.btn_save)
        input(enter, R.id.input_parking_space_num).setText("A-009")
        input(enter, R.id.input_code_num1).setText("1000000091")
        // The checks run in order. First, a missing lock number is caught.
        click(save)
        assertEquals(app.getString(R.string.work_please_enter_parking_lock_num), toast())
        input(enter, R.id.input_parking_lock_num).setText("PL2409009")
        // A second code of 5 digits fails the 10-character rule.
        input(enter, R.id.input_code_num2).setText("10000")
        click(save)
        assertEquals(app.getString(R.string.work_qrcode_length_mast_10), toast())
        input(enter, R.id.input_code_num2).setText("1000000001")
        click(save)
        // A code already bound to another device passes the local checks and is refused by the
        // server. The screen stays open, and no device with this serial is added.
        waitFor("server refusal") { toast() == "QR code 1000000001 is already bound" }
        assertFalse(enter.isFinishing)
        synchronized(backend.state()) { assertTrue(backend.state().getAsJsonArray("devices").none { it.asJsonObject["sn"].asString == "PL2409009" }) }
    }

    @Test
    fun deviceParameters() {
        val detail = detail("1001")
        menu(detail, R.string.work_device_param)
        val param = open(DeviceParamActivityV2::class.java)
        fun right(id: Int) = param.findViewById<ItemSettingOption>(id).rightText
        // Battery level is the value waited on. The other points are read once it shows, each in
        // the item's display format.
        waitFor("points") { right(R.id.item_battery_level) == "86%" }
        assertEquals("PL2401001", right(R.id.item_parking_lock_num))
        assertEquals("V 1.2.3", right(R.id.item_firmware_version_1))
        assertEquals(app.getString(R.string.device_full), right(R.id.item_parking_space_status))
        assertEquals("12.5V", right(R.id.item_battery_voltage))
        assertEquals("1.5A", right(R.id.item_up_board_current))
        assertEquals("312", right(R.id.item_sensor_geomagnetic_data))
        assertEquals("85°", right(R.id.item_lock_max_board_angle))
    }

    @Test
    fun deprecatedParamScreenAndIssueReportOpen() {
        val detail = detail("1001")
        // Builds the deprecated screen directly with the extras it reads: the loaded detail, the
        // device id, and an online flag of 1.
        val v1Screen = Robolectric.buildActivity(DeviceParamActivity::class.java, Intent(app, DeviceParamActivity::class.java)
            .putExtra("DeviceDetail", detail.vm.detailLiveData.value).putExtra("DeviceId", "1001").putExtra("IsOnline", 1)).setup()
        val v1 = v1Screen.get()
        assertEquals("PL2401001", v1.findViewById<ItemSettingOption>(R.id.item_parking_lock_num).rightText)
        // Rotation: the kept view model is released by the old screen and started again by the new one.
        assertEquals("PL2401001", v1Screen.recreate().get().findViewById<ItemSettingOption>(R.id.item_parking_lock_num).rightText)
        // The issue report screen only has to open without extras and stay open.
        val issue = Robolectric.buildActivity(IssueReportActivity::class.java).setup().get()
        assertFalse(issue.isFinishing)
    }

    @Test
    fun inspectionPhotosSaved() {
        // Grants the camera and storage permissions that the capture flow checks.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // On a device the public Pictures folder lies under external storage, the FileProvider's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val detail = detail("1002")
        menu(detail, R.string.work_inspection_take_pic)
        val started = shadowOf(detail).peekNextStartedActivityForResult().intent
        val take = open(TakePictureActivity::class.java)
        assertEquals("A-002", input(take, R.id.input_parking_space_num).text)
        assertEquals("1000000002", input(take, R.id.input_code_num).text)

        // Taking a picture starts the camera intent. shoot answers it with a real JPEG.
        take.findViewById<View>(R.id.btn_take_picture).performClick()
        shoot(take)
        waitFor("plate photo") { take.findViewById<View>(R.id.iv_car_message_picture).visibility == View.VISIBLE }
        val plate = take.findViewById<ViewGroup>(R.id.layout_input_vehicle_view)
        // Tapping the first plate cell opens the plate keyboard. Each key is then found by its
        // shown text and tapped in order, entering seven characters.
        click(plate.getChildAt(0))
        for (key in listOf("粤", "B", "1", "2", "3", "4", "5")) click(viewWithText(take.window.decorView, key))
        // Wheel position 0 gives the blue label on the item. It is later saved as plateColor "1".
        tap(take.findViewById(R.id.btn_license_color))
        val wheel = ShadowDialog.getLatestDialog().window!!.decorView
        wheel.findViewById<WheelPicker>(R.id.wheel_picker).selectedItemPosition = 0
        click(wheel.findViewById(R.id.tv_confirm))
        assertEquals(app.getString(R.string.common_blue), take.findViewById<ItemSettingOption>(R.id.btn_license_color).rightText)

        // A code the stand-in does not know finds no device: nothing is saved under the screen's device.
        lookUpCode(take, "9999999999")
        // Waits for the lookup's code error toast. The following save must then show a different
        // toast, the device-not-found one.
        waitFor("lookup") { toast() == app.getString(R.string.work_qrcode_error) }
        tap(take.findViewById(R.id.btn_save))
        waitFor("answer") { toast() != app.getString(R.string.work_qrcode_error) }
        assertEquals(app.getString(R.string.work_can_not_find_device), toast())
        // The inspections array must still be empty after the refused save.
        synchronized(backend.state()) { assertEquals(0, backend.state().getAsJsonArray("inspections").size()) }
        // Looking up the device's own code again restores its space number before the real save.
        lookUpCode(take, "1000000002")
        waitFor("space of the code") { input(take, R.id.input_parking_space_num).text == "A-002" }

        tap(take.findViewById(R.id.btn_save))
        waitFor("saved") { take.isFinishing }
        // Reads a snapshot under the lock. The saved plate photo URL must download with some
        // bytes, and the device must get photoFlag 1.
        val saved = synchronized(backend.state()) { backend.state().getAsJsonArray("inspections")[0].asJsonObject.deepCopy() }
        assertEquals("1002", saved["deviceId"].asString)
        assertEquals("粤B12345", saved["plateNo"].asString)
        assertEquals("1", saved["plateColor"].asString)
        assertTrue(stored(saved["plateUrl"].asString).isNotEmpty())
        assertEquals(1, device("1002")["photoFlag"].asInt)

        // Handing the result to the detail reloads it, and its plate item then shows the saved
        // plate.
        shadowOf(detail).receiveResult(started, shadowOf(take).resultCode, null)
        waitFor("reloaded detail") { detail.findViewById<ItemSettingOption>(R.id.item_license_number).rightText == "粤B12345" }
    }

    @Test
    fun photosFullScreen() {
        val detail = detail("1001")
        // The license photo item opens the multi-photo viewer with the single sample URL, counted
        // as 1/1.
        detail.findViewById<View>(R.id.item_license_pic).performClick()
        val all = open(MulPhotoShowActivity::class.java)
        assertEquals("1/1", text(all, R.id.tv_pic_num))
        assertEquals(backend.url() + "/files/sample.png", all.intent.getStringArrayListExtra("urls")!!.single())

        menu(detail, R.string.work_inspection_take_pic)
        val take = open(TakePictureActivity::class.java)
        // The car photo on the inspection screen opens the single-photo viewer, which must show
        // its label and load the image from the backend's sample file.
        take.findViewById<View>(R.id.iv_car_message_picture).performClick()
        val one = open(PhotoShowActivity::class.java)
        assertTrue(texts(one.window.decorView).contains(app.getString(R.string.common_check_image)))
        waitFor("photo from ${backend.url()}/files/sample.png") { one.findViewById<ImageView>(R.id.iv_photo).drawable != null }
    }

    @Test
    fun scanResultFillsTheCallersField() {
        val enter = deviceEnter()
        // The scan icon inside the first code field starts the scanner for a result.
        input(enter, R.id.input_code_num1).findViewById<View>(R.id.iv_scan).performClick()
        val asked = shadowOf(enter).peekNextStartedActivityForResult().intent
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val scan = open(ScanActivity::class.java)
        // An interrupted permission request answers with no results.
        scan.onRequestPermissionsResult(0x86, emptyArray(), IntArray(0))
        // The QR text is a URL that carries code=1000000091. Handling it finishes the scanner, and
        // its result intent, handed back to the screen that asked, fills the field with the code
        // alone.
        scan.onScanResultCallback(Result("https://qr.example/p?code=1000000091", null, null, BarcodeFormat.QR_CODE))
        assertTrue(scan.isFinishing)
        shadowOf(enter).receiveResult(asked, shadowOf(scan).resultCode, shadowOf(scan).resultIntent)
        idle()
        assertEquals("1000000091", input(enter, R.id.input_code_num1).text)

        // A result whose text is not a space code is refused with the code error toast.
        shadowOf(enter).receiveResult(asked, Activity.RESULT_OK, Intent().putExtra("QRCodeText", "not a space code"))
        idle()
        assertEquals(app.getString(R.string.work_qrcode_error), toast())
    }

    // ------------------------------------------------------------------ helpers

    /** The phone's media store as the album picker reads it: one JPEG in one folder. */
    private class OnePhotoMediaStore(private val photo: File) : ContentProvider() {
        /**
         * No setup is needed, because every query is answered from the photo file.
         */
        override fun onCreate() = true
        /**
         * Answers with one row of the photo's columns, including the folder id, name and count the
         * album reads.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val values = mapOf<String, Any>(MediaStore.MediaColumns._ID to 1L, MediaStore.MediaColumns.DATA to photo.path,
                MediaStore.MediaColumns.MIME_TYPE to "image/jpeg", MediaStore.MediaColumns.DISPLAY_NAME to photo.name,
                MediaStore.MediaColumns.SIZE to photo.length(), MediaStore.MediaColumns.WIDTH to 640, MediaStore.MediaColumns.HEIGHT to 480,
                "bucket_id" to 7L, "bucket_display_name" to "Camera", "count" to 1)
            // Columns follow the projection, or all keys when no projection is given. A requested
            // column missing from the map gets null.
            val columns = projection ?: values.keys.toTypedArray()
            return MatrixCursor(columns).apply { addRow(columns.map { values[it] }) }
        }
        /** Pages after the first are empty. */
        override fun query(uri: Uri, projection: Array<String>?, args: Bundle?, cancel: CancellationSignal?): Cursor =
            if (args?.getString(ContentResolver.QUERY_ARG_SQL_LIMIT)?.endsWith(" offset 0") == false) MatrixCursor(projection)
            else query(uri, projection, null, null, null)
        override fun getType(uri: Uri) = "image/jpeg"
        /**
         * Writes are ignored: insert returns null, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    /** The lock detail, opened as the lot detail opens it. */
    private fun detail(deviceId: String): ParkingLockDetailV2Activity {
        // Logs in first, because the detail loads through the session.
        login()
        val a = open(ParkingLockDetailV2Activity::class.java, Intent(app, ParkingLockDetailV2Activity::class.java)
            .putExtra("ParkingLotName", "Harbour Road Lot").putExtra("id", deviceId))
        // Waits until the view model holds the loaded detail, which later reads of the detail,
        // such as firmware, depend on.
        waitFor("lock detail") { a.vm.detailLiveData.value != null }
        // Clears the queue of started activities, so the next peek or open sees only what the
        // test's own action starts.
        shadowOf(app).clearNextStartedActivities()
        return a
    }

    /**
     * Looks the entry up by its name resource in the adapter's data. check fails with the entry's
     * text if the detail does not offer it. Otherwise the row is laid out and clicked.
     */
    private fun menu(detail: ParkingLockDetailV2Activity, name: Int) {
        val rv = detail.findViewById<RecyclerView>(R.id.rcv_function)
        val pos = (rv.adapter as ParkingLockMenuAdapter).data.indexOfFirst { it.nameRes == name }
        check(pos >= 0) { "no menu item ${app.getString(name)}" }
        click(row(rv, pos))
    }

    /** No firmware entry in the V2 menu: the screen is opened with the extras the lock detail's upgrade action builds. */
    private fun firmware(detail: ParkingLockDetailV2Activity): FirmwareUpgradeActivity {
        // versionList is copied into an ArrayList so that it can go into the intent as a
        // serializable extra.
        val d = detail.vm.detailLiveData.value!!
        return open(FirmwareUpgradeActivity::class.java, Intent(app, FirmwareUpgradeActivity::class.java)
            .putExtra("DeviceId", d.deviceId).putExtra("VersionList", ArrayList(d.versionList)))
    }

    /** Lot list → lot detail → "add device", with a located fix at the lot. */
    private fun deviceEnter(): DeviceEnterActivity {
        login()
        var lots: List<ParkingLotEntity>? = null
        // Fetches the lot list through the API to get lot 101's entity, which the lot detail takes
        // as its extra.
        ParkingLotInspection.getInstance().getParkingLotList(null, null, null, object : HttpFormatCallback<List<ParkingLotEntity>>() {
            override fun onSuccess(action: IHttpAction, data: List<ParkingLotEntity>?) { lots = data }
            override fun onFail(action: IHttpAction, error: String?, code: Int) {}
        })
        waitFor("lots") { lots != null }
        val lotDetail = open(ParkingLotDetailsActivity::class.java, Intent(app, ParkingLotDetailsActivity::class.java)
            .putExtra("ParkingLot", lots!!.first { it.id == "101" }))
        // Clears earlier starts so that open takes the device-enter screen started by the
        // add-device click.
        shadowOf(app).clearNextStartedActivities()
        // Grants location and feeds one GPS fix at 22.54, 114.06 with the current time. The map
        // test reads this fix back as the camera centre, and the geocoder shadow turns it into the
        // street shown as the position.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 22.54; longitude = 114.06; time = System.currentTimeMillis()
        })
        lotDetail.findViewById<View>(R.id.tv_add_device).performClick()
        val enter = open(DeviceEnterActivity::class.java)
        // Both the lot name and the position must be filled in before the form is returned.
        waitFor("lot name") { enter.findViewById<ItemSettingOption>(R.id.item_parking_lot_name).rightText.isNotEmpty() }
        waitFor("position") { enter.findViewById<ItemSettingOption>(R.id.item_position).rightText == "Harbour Road 1" }
        return enter
    }

    /**
     * Opens the old-code wheel dialog, sets its position directly and confirms. Index 0 is the
     * first stored code and index 1 the second.
     */
    private fun pickOldCode(exchange: Activity, index: Int) {
        exchange.findViewById<View>(R.id.btn_old_code_num).performClick()
        idle()
        val wheel = ShadowDialog.getLatestDialog().window!!.decorView
        wheel.findViewById<WheelPicker>(R.id.wheel_picker).selectedItemPosition = index
        click(wheel.findViewById(R.id.tv_confirm))
    }

    /** Types [code] into the screen's code field and leaves it, which looks the code up. */
    private fun lookUpCode(a: Activity, code: String) {
        // Focus is gained before the text is set and dropped after it, so the screen's lookup on
        // focus loss sees the new code.
        val field = input(a, R.id.input_code_num)
        field.editText.requestFocus()
        field.setText(code)
        field.editText.clearFocus()
    }

    /** Answers the camera intent the screen started: writes a real JPEG to its EXTRA_OUTPUT uri. */
    private fun shoot(take: Activity) {
        // Drains the looper first so that the screen has started the capture intent.
        idle()
        val capture = shadowOf(take).peekNextStartedActivityForResult().intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        // The EXTRA_OUTPUT uri is where the screen expects the picture. A real JPEG is written
        // there through the content resolver before RESULT_OK is delivered.
        val uri = capture.getParcelableExtra<android.net.Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(uri)!!.use { writeJpeg(it) }
        shadowOf(take).receiveResult(capture, Activity.RESULT_OK, Intent())
    }

    /**
     * Writes the JPEG to the file and returns the same file, so its path and length can be used
     * afterwards.
     */
    private fun jpeg(file: File): File = file.also { f -> f.outputStream().use { writeJpeg(it) } }

    private fun writeJpeg(out: OutputStream) {
        // Draws a 640×480 image with one diagonal line, so the picture is not a single flat
        // colour. x % 480 keeps y inside the height; for example, x 500 gives y 20.
        val img = BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 640) img.setRGB(x, x % 480, 0x3366cc)
        ImageIO.write(img, "jpg", out)
    }

    /**
     * URLs that start with / are resolved against the backend's base URL before downloading.
     */
    private fun stored(url: String): ByteArray = java.net.URL(if (url.startsWith("/")) backend.url() + url else url).readBytes()

    /**
     * A down at y 400 followed by an up at y 0 ten ms later is a quick upward drag. The log test
     * relies on this drag to load its second page.
     */
    private fun pullUp(layout: SmartRefreshLayout) {
        layout.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 400f, 0))
        layout.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10f, 0f, 0))
    }

    /**
     * Looks the device up by deviceId while holding the state lock. first throws if no device
     * matches.
     */
    private fun device(id: String): JsonObject = synchronized(backend.state()) {
        backend.state().getAsJsonArray("devices").map { it.asJsonObject }.first { it["deviceId"].asString == id }
    }

    private fun input(a: Activity, id: Int) = a.findViewById<InputLayoutView>(id)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /**
     * Scrolls to the row, drains the looper, then measures and lays the list out at 1080×4000 so
     * that the row's holder exists. checkNotNull fails with the row index if the holder still does
     * not exist.
     */
    private fun row(list: RecyclerView, pos: Int): View {
        list.scrollToPosition(pos)
        idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return checkNotNull(list.findViewHolderForAdapterPosition(pos)) { "row $pos not laid out" }.itemView
    }

    private fun rowText(list: RecyclerView, pos: Int, id: Int) = row(list, pos).findViewById<TextView>(id).text.toString()

    /** Base screens drop a tap that comes within a second of the last one. */
    private fun tap(v: View) {
        // 1001 ms is one millisecond past the one-second window in which a second tap is dropped.
        Thread.sleep(1001)
        click(v)
    }

    private fun click(v: View) {
        // Asserts that the view had a click listener, then drains the looper so that posted work
        // runs.
        assertTrue(v.performClick())
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only a shown TextView with exactly this text matches. The search goes depth-first and
     * returns the first match.
     */
    private fun viewWithText(root: View, text: String): View = checkNotNull(find(root) { it is TextView && it.text.toString() == text && it.isShown }) { "no \"$text\" shown" }

    private fun find(v: View, match: (View) -> Boolean): View? = when {
        match(v) -> v
        v is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it), match) }.firstOrNull()
        else -> null
    }

    /**
     * Returns null when no toast has been shown. For a toast with a custom view, all its visible
     * texts are joined with commas; otherwise the toast's plain text is returned.
     */
    private fun toast(): String? {
        val t = ShadowToast.getLatestToast() ?: return null
        return t.view?.let { texts(it).joinToString() } ?: ShadowToast.getTextOfLatestToast()?.toString()
    }

    /**
     * Collects the non-blank text of visible views, depth-first. A view that is not VISIBLE hides
     * its whole subtree.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
