/*
 * Robolectric tests that drive the app from Home through a lot's device-debug list to the lock
 * console, and that drive BleDeviceManager directly. The locks are Lock objects built from the
 * framework's Bluetooth shadows. Each Lock joins nearby, and the first one starts a loop that
 * sends every unconnected lock's ScanResult to the app's scanner callbacks. When the app connects,
 * a Lock serves a service with a notify and a write characteristic and records each write; notify
 * pushes data only after the app has enabled notifications. Screens are opened in the order the
 * app starts them.
 */
package com.soldaren.blelib

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.iot.lib.ui.work.device.DeviceControlActivity
import com.velnotro.parking.iot.lib.ui.work.device.ParkDeviceListActivity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotDetailsActivity
import com.velnotro.parking.iot.lib.ui.work.lot.ParkingLotListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/** J-41, J-42 against a lock played through the framework's Bluetooth shadows; the packet rules of BleDeviceManager. */
class BleLockTest : BackendTest() {
    private val adapter get() = app.getSystemService(BluetoothManager::class.java).adapter
    private val nearby = ArrayList<Lock>()
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    /** Every 100 ms each lock advertises, one turn of the main looper apiece, as separate radio packets arrive. */
    private fun advertise(next: Int = 0) {
        // After the last lock, the next round is scheduled 100 ms later; the loop runs for the
        // whole test, and a connected lock skips its turn.
        if (next == nearby.size) {
            handler.postDelayed({ advertise() }, 100)
            return
        }
        nearby[next].advertise()
        // Posting each lock separately puts their scan results in different looper turns.
        handler.post { advertise(next + 1) }
    }

    @Before
    fun bluetoothOn() {
        // Before each test the device reports BLE, the adapter is on and the location, scan and
        // connect permissions are granted; a test can undo one afterwards, as
        // bluetoothOffIsReported does.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** DialogUtil keeps its loading dialog in a static field; close it before this test's window goes. */
    @After
    fun closeLoading() {
        DialogUtil.dismissLoading()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nearbyLocksAreListedAndTheTappedOneConnects() {
        val lock = Lock("LOCK-A1", "AA:BB:CC:00:00:01", -60)
        // Reached only through nearby: it must be listed but is never connected.
        Lock("LOCK-B2", "AA:BB:CC:00:00:02", -75)
        val screen = debugScreen()
        val list = screen.findViewById<RecyclerView>(R.id.bleDeviceRv)
        waitFor("both locks listed") { list.childCount == 2 }
        assertTrue(texts(list).containsAll(listOf("LOCK-A1", "AA:BB:CC:00:00:01", "-60", "LOCK-B2")))
        val refresh = screen.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        repeat(2) {
            // autoRefresh is retried until the layout accepts a refresh; 500 ms later the list
            // must still hold two rows, so locks that keep advertising are not listed twice.
            waitFor("a refresh") { refresh.autoRefresh() }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            assertEquals(2, list.adapter!!.itemCount)
        }
        row(list, "LOCK-A1").performClick()
        // After the next screen has started, the GATT connection, the notification subscription
        // and the success toast must all exist.
        waitFor("connection") { shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(shadowOf(lock.gatt!!).isConnected)
        assertTrue(lock.subscribed())
        assertEquals("设备'LOCK-A1'连接成功", ShadowToast.getTextOfLatestToast())
        assertEquals(DeviceControlActivity::class.java.name, shadowOf(app).peekNextStartedActivity().component?.className)
    }

    @Test
    fun bluetoothOffIsReported() {
        shadowOf(adapter).setEnabled(false)
        debugScreen()
        waitFor("alert") { ShadowDialog.getLatestDialog()?.let { "请打开蓝牙" in texts(it.window!!.decorView) } == true }
    }

    @Test
    fun presetCommandIsSentAndTheReplyShownWithItsTime() {
        val lock = Lock("LOCK-A1", "AA:BB:CC:00:00:01", -60)
        val console = console(lock)
        val grid = console.findViewById<RecyclerView>(R.id.device_control_rv)
        // Ten preset commands are expected, and childCount above zero means rows exist to tap.
        waitFor("commands") { grid.adapter!!.itemCount == 10 && grid.childCount > 0 }
        row(grid, "升锁").performClick()
        console.findViewById<View>(R.id.tv_send).performClick()
        // The selected preset goes out as two writes, compared here as text.
        assertEquals(listOf("12345678EB90FFFFFFFF", "0234"), lock.writes.map { String(it) })
        lock.notify("OK\n".toByteArray())
        val result = console.findViewById<TextView>(R.id.tv_result_message)
        waitFor("reply") { result.text.isNotEmpty() }
        // Each reply line is [HH:mm:ss,SSS]: plus the text plus \r\n. The reply OK\n keeps its own
        // newline, so the shown text ends in \n\r\n.
        assertTrue(result.text.toString(), Regex("""\[\d\d:\d\d:\d\d,\d{3}]:OK\n\r\n""").matches(result.text))
        assertNull(DialogUtil.getLoading())
        // With hex receive on, bytes 0x0A 0x1B are shown as 0A1B.
        console.findViewById<CheckBox>(R.id.cb_hex_receive).isChecked = true
        lock.notify(byteArrayOf(0x0A, 0x1B))
        waitFor("hex reply") { result.text.endsWith("]:0A1B\r\n") }
    }

    @Test
    fun hexInputMustBeEvenHexDigitsAndTextGetsCrLf() {
        val lock = Lock("LOCK-A1", "AA:BB:CC:00:00:01", -60)
        val console = console(lock)
        val input = console.findViewById<EditText>(R.id.edt_custom)
        val send = console.findViewById<View>(R.id.tv_send)
        console.findViewById<CheckBox>(R.id.cb_hex).isChecked = true
        // In hex mode, a non-hex digit, an odd length and empty input are each refused with a
        // dialog; the empty case is matched only on its message's prefix.
        for ((text, error) in listOf("0G" to "Can only be 0-9、a-f、A-F.", "0A1" to "The length can only be even.", "" to "Can only be")) {
            input.setText(text)
            send.performClick()
            assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains(error) })
        }
        assertTrue(lock.writes.isEmpty())
        // Mixed case is accepted, so 0a1B becomes the bytes 0x0A 0x1B; in text mode each \n is
        // sent as \r\n.
        input.setText("0a1B")
        send.performClick()
        console.findViewById<CheckBox>(R.id.cb_hex).isChecked = false
        input.setText("a\nb")
        send.performClick()
        assertEquals(listOf(listOf<Byte>(0x0A, 0x1B), "a\r\nb".toByteArray().toList()), lock.writes.map { it.toList() })
    }

    @Test
    fun packetsAreFramedSplitPacketsJoinedAndOnlyFlaggedOnesAcked() {
        val lock = Lock("LOCK-C3", "AA:BB:CC:00:00:03", -50)
        val got = ArrayList<BlePackage>()
        val manager = BleDeviceManager.getInstance()
        manager.registerReceiveDeviceDataListener(object : ReceiveDeviceDataListener {
            override fun onDataReceive(blePackage: BlePackage) { got += blePackage }
        })
        manager.connect(lock.address)
        waitFor("connection") { manager.isConnected() }
        manager.sendData(0x83, byteArrayOf(1, 2))
        // sendData frames the payload with flag 0x80.
        assertEquals(frame(0x83, 0x80, 1, 2).toList(), lock.writes.single().toList())
        val reply = frame(0x21, 0x80, 7, 8, 9)
        // A stray byte before the 0xA5 head, followed by the first four bytes of a frame: nothing
        // is delivered until the rest arrives.
        lock.notify(byteArrayOf(0x55) + reply.copyOfRange(0, 4))
        assertTrue(got.isEmpty())
        // The rest of the first frame and a whole second frame in one notification yield both
        // packages, in order.
        lock.notify(reply.copyOfRange(4, reply.size) + frame(0x22, 0))
        assertEquals(listOf("21 80 [7, 8, 9]", "22 0 []"), got.map { "%x %x %s".format(it.cmd, it.flag, it.data.toList()) })
        // Only the 0x21 package, flagged 0x80, was acked, by an 0xE0 frame whose payload is its
        // cmd; the unflagged 0x22 got no ack.
        assertEquals(frame(0xE0, 0, 0x21).toList(), lock.writes.last().toList())
        // An 0xE0 frame and an 0x23 frame whose last byte is off by one together add exactly one
        // package and no write.
        lock.notify(frame(0xE0, 0x80, 0x83.toByte()) + frame(0x23, 0x80).also { it[it.size - 1]++ })
        assertEquals(3, got.size)
        assertEquals(2, lock.writes.size)
    }

    /** Head 0xA5, cmd, flag, 2-byte length, payload, low byte of the sum from cmd on. */
    private fun frame(cmd: Int, flag: Int, vararg payload: Byte): ByteArray {
        // The high length byte is always 0, so payloads stay under 256 bytes.
        val b = byteArrayOf(0xA5.toByte(), cmd.toByte(), flag.toByte(), 0, payload.size.toByte()) + payload
        // Example: cmd 0x83, flag 0x80 and payload 1 2 give A5 83 80 00 02 01 02; the sum
        // 0x83+0x80+0x02+0x01+0x02 = 0x108, so the last byte is 0x08.
        return b + b.drop(1).sum().toByte()
    }

    /** Home, first lot, its Bluetooth-debug button. */
    private fun debugScreen(): ParkDeviceListActivity {
        login()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        val lots = home.supportFragmentManager.fragments.filterIsInstance<ParkingLotListFragment>().single()
            .requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("lots") { lots.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.tv_parking_lot_name) != null }
        lots.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // open takes the activity the app started last, so each tap's screen is opened in turn.
        open(ParkingLotDetailsActivity::class.java).findViewById<View>(R.id.tv_device_debug).performClick()
        return open(ParkDeviceListActivity::class.java)
    }

    private fun console(lock: Lock): DeviceControlActivity {
        val list = debugScreen().findViewById<RecyclerView>(R.id.bleDeviceRv)
        waitFor("lock listed") { list.childCount == 1 }
        list.getChildAt(0).performClick()
        waitFor("connection") { shadowOf(app).peekNextStartedActivity() != null }
        // Writes made while connecting are dropped, so each test sees only what the console sent.
        return open(DeviceControlActivity::class.java).also { lock.writes.clear() }
    }

    /**
     * single fails the test unless exactly one row holds the text.
     */
    private fun row(list: RecyclerView, text: String) = (0 until list.childCount).map { list.getChildAt(it) }.single { text in texts(it) }

    /**
     * Collects the text of every TextView below view, hidden ones included.
     */
    private fun texts(view: View): List<String> = when {
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The lock: advertises every 100 ms until a GATT client connects, keeps every write, notifies on fff1. */
    private inner class Lock(name: String, val address: String, private val rssi: Int) {
        val writes = ArrayList<ByteArray>()
        var gatt: BluetoothGatt? = null
        private val device = adapter.getRemoteDevice(address)
        /**
         * The standard Client Characteristic Configuration descriptor; the app writes the
         * enable-notification value here when it subscribes.
         */
        private val ccc = BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE)
        private val notifyChar = BluetoothGattCharacteristic(UUID.fromString(BlePackageUtil.UUID_NOTIFY),
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ).apply { addDescriptor(ccc) }
        private val writeChar = object : BluetoothGattCharacteristic(UUID.fromString(BlePackageUtil.UUID_WRITE),
            PROPERTY_WRITE, PERMISSION_WRITE) {
            // Records every value the app sets on the write characteristic, in order.
            override fun setValue(value: ByteArray?): Boolean = super.setValue(value).also { writes += value!! }
        }

        init {
            shadowOf(device).setName(name)
            // Runs when the app connects: it serves the service, allows notifications, stores the
            // GATT and posts the connection report to a later looper turn.
            shadowOf(device).setGattConnectionInterceptor { g ->
                val service = BluetoothGattService(UUID.fromString(BlePackageUtil.UUID_SERVICE), BluetoothGattService.SERVICE_TYPE_PRIMARY)
                service.addCharacteristic(notifyChar)
                service.addCharacteristic(writeChar)
                shadowOf(g).addDiscoverableService(service)
                shadowOf(g).allowCharacteristicNotification(notifyChar)
                gatt = g
                handler.post { shadowOf(g).notifyConnection(address) }
            }
            nearby += this
            // The first lock starts the advertise loop; later locks are reached through nearby.
            if (nearby.size == 1) handler.post { this@BleLockTest.advertise() }
        }

        fun advertise() {
            if (gatt != null) return
            shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach {
                // Each registered scan callback gets a result with this device and RSSI, no scan
                // record and timestamp 0.
                it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, ScanResult(device, null, rssi, 0))
            }
        }

        fun subscribed() = ccc.value.contentEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)

        fun notify(bytes: ByteArray) {
            check(subscribed()) { "the app did not enable notifications" }
            val g = gatt!!
            shadowOf(g).gattCallback.onCharacteristicChanged(g, notifyChar, bytes)
        }
    }
}
