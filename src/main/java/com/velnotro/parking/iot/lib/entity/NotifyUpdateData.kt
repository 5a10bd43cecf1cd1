package com.velnotro.parking.iot.lib.entity

/**
 * Firmware upgrade notice: target version bytes and hardware number.
 */
class NotifyUpdateData {
    var targVersion: ByteArray = ByteArray(0)
    var hardNum: Byte = 0
}
