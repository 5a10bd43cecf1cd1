/*
 * A BLE scan reports back through these callbacks, one per found device, then finish or error.
 */
package com.soldaren.blelib.ble.callback

import com.soldaren.blelib.ble.entity.BleDevice

interface BleScanCallback {
    fun onBleScan(bleDevice: BleDevice?)
    fun onBleScanFinish()
    fun onBleScanError(error: String?)
}
