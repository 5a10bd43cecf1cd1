/*
 * Pairs a control name with an optional instruction that defaults to null.
 */
package com.velnotro.parking.iot.lib.entity

data class DeviceControlEntity(
    val name: String,

    val instruction: String? = null
)
