/*
 * Parking order record for one device, with nullable plate, time and photo fields.
 */
package com.velnotro.parking.httplib.entity

data class DeviceParkingRecordEntity(
    val deviceId: String,
    val plateNo: String?,
    val plateColor: Int,
    val actualAmount: Double,
    val endTime: String?,
    val placementTime: String?,
    val fleeFlag: Int,
    val illegalFlag: Int,
    val orderType: Int,
    val orderStatus: Int,
    val payType: Int,
    val payableAmount: Double,
    val photoUrl: String?,
    val timeDifference: String?,
) {
    /**
     * Codes 1 to 5 map to blue, yellow, green, white and black; any other code, including 0, gives
     * an empty string.
     */
    fun getPlateColorText(): String {
        return when (plateColor) {
            1 -> return "蓝色"
            2 -> return "黄色"
            3 -> return "绿色"
            4 -> return "白色"
            5 -> return "黑色"
            else -> ""
        }
    }
}
