package com.velnotro.parking.iot.lib.entity

/**
 * One device seen by a BLE scan.
 */
data class BleDeviceInfo(val name: String, val address: String, val rssi: Int)
