/*
 * Turns raw point values and battery readings from parking-lock entities into display text or a
 * battery bar level.
 */
package com.velnotro.parking.iot.lib.vodata

import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.httplib.entity.PointDataEntity

/**
 * 得到错误信息(从点数据)
 */
fun PointDataEntity.getErrorMessage(): String? {
    if (this.pointIndex != 22) {
        return null
    }

    // 将遥测数据用 2个单位 拆分
    val data: String = this.value.replace(Regex(".{2}(?!$)"), "$0 ")
    val strings = data.split(" ")
    val errorMap = PointDataEntity.getErrorMap()

    // 转为 10进制, 并转中文
    val text = strings.mapIndexed { index, s ->
        errorMap[index]?.get(s.toInt())
    }
        // 去空
        .filterNotNull()
        // 转字符串
        .joinToString(separator = "，\n")
        // 空处理
        .takeIf { it.isNotEmpty() } ?: "正常"

    return text
}

/**
 * 得到锁板状态字符串
 */
fun PointDataEntity.getBoardStatusString(): String {
    var text = "异常"
    // Any other point index, and any code outside 1–8, gives "异常".
    if (this.pointIndex == 20) {
        text = when (this.value.toInt()) {
            1 -> "升降板中"
            2 -> "升板完成"
            3 -> "降板中"
            4 -> "降板完成"

            5 -> "降锁休眠"
            6 -> "临时降锁休眠"

            7 -> "升降遇阻-升"
            8 -> "升降遇阻-降"

            else -> {
                "异常"
            }
        }
    }

    return text
}

/**
 * 获取电池级别
 */
fun ParkingLockEntity.getBatteryLevel(): Int {
    val batteryQuantity = this.chargBattery
    return changeBatteryQuantity2Level(batteryQuantity)
}

/**
 * 获取电池级别
 */
fun ParkingLockDetailEntity.getBatteryLevel(): Int {
    val batteryQuantity = this.battery
    return changeBatteryQuantity2Level(batteryQuantity)
}

private fun changeBatteryQuantity2Level(quantity: Int): Int {
    // 0: 不显示  1 11%-19%(短格)  2 30%-89%(中格)  3  90%-100%(长格)
    var level = 0
    // Values 0–10, 20–29 and anything outside 0–100 map to 0 (hidden); e.g. 25 gives 0 and 95
    // gives 3.
    level = if (quantity in 11..19) {
        1
    } else if (quantity in 30..89) {
        2
    } else if (quantity in 90..100) {
        3
    } else {
        0
    }

    return level
}
