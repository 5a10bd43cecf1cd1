package com.soldaren.blelib.listener

/**
 * state is BleDeviceManager.STATE_CONNECTED or STATE_DISCONNECT.
 */
interface DeviceBleConnectStatusListener {
    fun onStatusChange(state: Int, addr: String)
}
