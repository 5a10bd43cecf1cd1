/*
 * Offers a simple BLE serial API over a private BleManager instance, separate from BleManager's
 * shared one. bluetoothAdapterInit checks support, permissions and power, then wires the link
 * callbacks. Discovery scans and records each named device's address, and easyConnect connects by
 * one of those names. Once connected, notifications on UUID_NOTIFY are enabled, incoming data is
 * passed on both as hex and as text, and easySendData writes to UUID_WRITE.
 */
package com.soldaren.blelib.ble

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackageUtil
import com.soldaren.blelib.base.BleData
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.utils.BleBaseUtil
import com.soldaren.blelib.utils.NumberUtil

/**
 * Plain serial-style BLE link on its own GATT client: discovery by name, connect by a name found
 * there, raw send and receive on BlePackageUtil's write/notify characteristics.
 */
object ECBLE {

    object ErrorCode {
        /**
         * 0 is success; the other codes are the constants below.
         */
        fun isSuccess(code: Int): Boolean = code == 0
    }

    private const val NO_BLE = 1
    private const val NO_PERMISSION = 2
    private const val BLUETOOTH_OFF = 3
    private const val DEVICE_NOT_FOUND = 4
    private const val CONNECT_FAILED = 5
    /**
     * Passed to BleManager.connect, which takes the limit in seconds.
     */
    private const val CONNECT_TIMEOUT_SECONDS = 10

    /**
     * A separate BleManager rather than BleManager.instance(), so this link has its own queue,
     * timeout and callbacks.
     */
    private val ble = BleManager()
    private var adapter: BluetoothAdapter? = null
    /** name -> address of every named device discovered */
    private val devices = HashMap<String, String>()
    private var discoveryCallback: ((String, String, Int) -> Unit)? = null
    private var connectCallback: ((Boolean, Int) -> Unit)? = null
    private var connectionStateCallback: ((Boolean) -> Unit)? = null
    private var valueChangeCallback: ((String, String) -> Unit)? = null

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val name = result.scanRecord?.deviceName ?: result.device.name ?: ""
            // Unnamed devices are not stored but still reach the discovery callback; a name seen
            // again maps to its latest address.
            if (name.isNotEmpty()) devices[name] = result.device.address
            discoveryCallback?.invoke(name, result.device.address, result.rssi)
        }
    }

    /**
     * @return 0 ok, 1 no BLE, 2 permission missing, 3 Bluetooth off
     */
    fun bluetoothAdapterInit(context: Context): Int {
        if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) return NO_BLE
        val bluetoothAdapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter ?: return NO_BLE
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        // Android 12 (S) and later need the scan and connect permissions; earlier versions need
        // fine location for scanning.
        if (permissions.any { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }) return NO_PERMISSION
        if (!bluetoothAdapter.isEnabled) return BLUETOOTH_OFF
        // adapter is set only when every check passes; otherwise discovery does nothing.
        adapter = bluetoothAdapter
        init(context)
        return 0
    }

    private fun init(context: Context) {
        ble.init(context)
        // state is compared with BleDeviceManager.STATE_CONNECTED, and any other value counts as a
        // failure.
        ble.setBleConnectChangeCallback { state, _ ->
            val connected = state == BleDeviceManager.STATE_CONNECTED
            if (connected) {
                ble.setCharacteristicNotification(ble.getGattCharacteristic(BlePackageUtil.UUID_SERVICE, BlePackageUtil.UUID_NOTIFY), true, false)
            }
            // connectCallback fires once, for the first state change after easyConnect, and is
            // then cleared; connectionStateCallback sees every change.
            connectCallback?.invoke(connected, if (connected) 0 else CONNECT_FAILED)
            connectCallback = null
            connectionStateCallback?.invoke(connected)
        }
        ble.setBleReceiveDataCallback {
            // Each notification is delivered as hex, or "" when the conversion gives null, and as
            // the bytes decoded as UTF-8 text.
            valueChangeCallback?.invoke(BleBaseUtil.bytes2HexString(it.data) ?: "", String(it.data))
        }
    }

    fun startBluetoothDevicesDiscovery(callback: (name: String, address: String, rssi: Int) -> Unit) {
        discoveryCallback = callback
        // Without a successful bluetoothAdapterInit, adapter is null and no scan starts.
        adapter?.bluetoothLeScanner?.startScan(scanCallback)
    }

    fun stopBluetoothDevicesDiscovery() {
        discoveryCallback = null
        adapter?.bluetoothLeScanner?.stopScan(scanCallback)
    }

    /**
     * Connects to the device discovered under this name.
     */
    fun easyConnect(context: Context, name: String, callback: (ok: Boolean, errorCode: Int) -> Unit) {
        // Only names seen during discovery are known; any other name fails at once with
        // DEVICE_NOT_FOUND.
        val address = devices[name] ?: return callback(false, DEVICE_NOT_FOUND)
        // Re-registers the BleManager callbacks with this context.
        init(context)
        connectCallback = callback
        // Direct connect (autoConnect false) with a 10-second limit; a timeout reaches the
        // callback as CONNECT_FAILED.
        ble.connect(false, address, CONNECT_TIMEOUT_SECONDS)
    }

    fun onBLEConnectionStateChange(callback: (connected: Boolean) -> Unit) {
        connectionStateCallback = callback
    }

    fun offBLEConnectionStateChange() {
        connectionStateCallback = null
    }

    fun onBLECharacteristicValueChange(callback: (hex: String, text: String) -> Unit) {
        valueChangeCallback = callback
    }

    /**
     * data is sent as hex digits decoded to bytes, or as UTF-8 text.
     */
    fun easySendData(data: String, isHex: Boolean) {
        val bleData = BleData()
        bleData.uuidServices = BlePackageUtil.UUID_SERVICE
        bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE
        // toByteArray encodes the text as UTF-8.
        bleData.data = if (isHex) NumberUtil.str2hexbyte(data) else data.toByteArray()
        // No write callback is set, so the result of the write is not reported.
        ble.send(bleData)
    }

    fun closeBLEConnection() {
        ble.disconnect()
    }
}
