/*
 * Holds one scanned device with its signal strength and raw advertisement bytes; mac reads the
 * device address.
 */
package com.soldaren.blelib.ble.entity

import android.bluetooth.BluetoothDevice

data class BleDevice(val device: BluetoothDevice, val rssi: Int, val scanRecord: ByteArray) {

    val mac: String
        get() = device.address
}
