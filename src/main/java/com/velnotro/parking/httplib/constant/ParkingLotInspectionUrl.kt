/*
 * Collects request paths for inspection work: parking lots and devices, fault reports and logs,
 * evasion and illegal-parking cases, messages, sign-in and work records, track upload, firmware
 * upgrades, device control, plate recognition, picture uploads, statistics and QR codes. Every
 * path is a compile-time constant starting with a slash, ready to join to a base address or use in
 * annotations.
 */
package com.velnotro.parking.httplib.constant

object ParkingLotInspectionUrl {
    const val GET_PARKING_LOT_LIST: String = "/appUser/park/list";

    const val PARKING_LOT_DETAILS:String = "/appUser/park/info";

    const val DEVICE_LIST: String = "/appUser/device/list";
    const val DEVICE_DETAILS: String = "/appUser/device/info"

    const val DEVICE_FAULT_REPORT:String = "/device/faultReport"

    const val DEVICE_LOG_LIST:String = "/device/deivceLog"

    const val FAULT_COMMON_ENUM:String = "/common/enum"

    /**
     * Evasion and illegal parking follow parallel paths under /flee and /illegal, each with
     * statistics, info and settlement endpoints.
     */
    const val EVASION_STATISTICS:String = "/flee/statistics"
    const val ILLEGAL_PARKING_STATISTICS:String = "/illegal/statistics"

    const val EVASION_DETAILS:String = "/flee/info"
    const val ILLEGAL_PARKING_DETAILS:String = "/illegal/info"
    const val ONE_KEY_REORDER:String = "/flee/reorder"
    /**
     * Closing an evasion order uses the /order/flee prefix rather than /flee, unlike the other
     * evasion paths.
     */
    const val CLOSE_ORDER:String = "/order/flee/close"
    const val EVASION_SETTLEMENT:String = "/flee/settlement"
    const val ILLEGAL_BELL_SETTLEMENT:String = "/illegal/settlement"

    const val ILLEGAL_PARKING_CHARGE_INFO:String = "/illegal/timingCharge/info"

    const val MESSAGE_LIST:String = "/appUser/message/list"

    const val MESSAGE_DETAIL: String = "/appUser/message/info"

    const val SET_MSG_READ:String = "/appUser/message/read"
    const val ONE_KEY_READ_ALL:String = "/appUser/message/allRead"

    const val GET_SIGN_STATUS: String = "/appUser/signStatus"

    const val SIGN:String= "/appUser/sign"
    const val WORK_RECORD:String = "/appUser/workRecord/list"
    const val SWITCH_OPERATION_CENTER:String = "/systemUser/change/operation"
    const val TRAVEL_TRAJECTORY_UPLOAD:String = "/appUser/track/upload"
    const val WORD_TRACK:String = "/appUser/track/info"
    const val APP_GET_UPGRADE_PACKAGE:String = "/panel/getUpgradePackage"
    const val GET_UPGRADE_MISSION:String = "/firmware/list/getByDeviceId"

    /**
     * Device point data is read through pointData and written through control, so reads and writes
     * use two separate paths.
     */
    const val GET_DEVICE_POINT_DATA:String = "/appUser/device/pointData"
    const val SEND_DEVICE_POINT_DATA:String = "/appUser/device/control"

    const val DEVICE_ENTER: String = "/device/entering"

    const val DEVICE_PARKING_ORDER_RECORD_LIST: String = "/device/orderList"
    const val CLOSE_PARKING_ORDER: String = "/device/setDeviceIdle"
    const val LICENSE_PLATE_RECOGNITION: String = "/recognition/plate"
    /**
     * Three upload paths exist: generic pictures here, inspection records under /polling/save and
     * illegal-parking records under /illegal/save.
     */
    const val PICTURE_UPLOAD: String = "/picture/upload"

    const val INSPECTION_PICTURE_UPLOAD: String = "/polling/save"

    const val ILLEGAL_PARKING_PICTURE_UPLOAD:String = "/illegal/save"
    const val CHARGE_STATISTICS: String = "/charge/statistics"
    const val INOUT_STATISTICS: String = "/inout/statistics"
    const val GET_DEVICE_QRCODE: String = "/qrcode/list"
    const val EXCHANGE_QRCODE: String = "/qrcode/update"
}
