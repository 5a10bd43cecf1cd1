package com.soldaren.blelib.listener

import com.soldaren.blelib.BlePackage

/**
 * Receives every complete package parsed from the device.
 */
interface ReceiveDeviceDataListener {
    fun onDataReceive(blePackage: BlePackage)
}
