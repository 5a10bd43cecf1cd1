/*
 * Links a display name to a state code and a count; only the count can change after creation.
 */
package com.velnotro.parking.iot.lib.entity

data class DeviceStateEntity(
    val name: String,

    val state: Int,

    var count: Int
)
