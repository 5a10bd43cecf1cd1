package com.velnotro.parking.httplib.entity

/**
 * 设备日志
 */
data class DeviceLogEntity(
    val logType: Int,
    val dataType: Int,
    val upDownType: Int,
    val operationType: String,
    val detailAnalysis: String,
    val createTime: String
)
