package com.velnotro.parking.base.constant;

/**
 * 操作权限资源枚举
 */

public enum ResourceEnum {
    /**
     * Each constant carries its own string code, so reordering constants changes ordinal() but
     * never getValue(). Up to EVASION_DETAILS the code equals ordinal + 145, e.g. DEVICE_ENTER is
     * ordinal 0 and code "145".
     */
    DEVICE_ENTER("145"),//设备入场页面
    OPERATIONAL_REPORTS("146"),//运营报表
    PARKING_LOT_LIST("147"),//停车场列表
    OPERATIONAL_OVERVIEW("148"),//运营概览
    CHARGE_STATISTICS("149"),//收费统计
    IN_OUT_STATISTICS("150"),//车辆出入统计
    ILLEGAL_PARKING_STATISTICS("151"),//违停统计
    EVASION_STATISTICS("152"),//逃费统计
    INSPECTION_BOARD("153"), //运维看板
    ACQUISITION_STATISTICS("154"),//采集统计
    CARD_RECORDING_STATISTICS("155"),//录卡统计
    INSPECTION_CHARGES("156"),//运维看板-收费
    INSPECTION_ILLEGAL_PARKING("157"),//运维看板-违停
    INSPECTION_FEE_EVASION("158"),//运维看板-逃费
    DEVICE_DETAILS("159"),//设备详情
    CHARGE_STATISTICS_DETAILS("160"),//收费统计-详情
    IN_OUT_STATISTICS_DETAILS("161"),//车辆出入统计-详情
    ILLEGAL_PARKING_STATISTICS_DETAILS("162"),//违停统计-详情
    EVASION_STATISTICS_DETAILS("163"),//逃费统计-详情
    INSPECTION_CHARGES_DETAILS("164"),//运维-收费-详情
    INSPECTION_ILLEGAL_PARKING_DETAILS("165"),//运维-违停-详情
    INSPECTION_FEE_EVASION_DETAILS("166"),//运维-逃费-详情
    INSPECTION_TAKE_PIC("167"),//运维-拍照
    //config设置
    DEVICE_PARAM("168"),//设备参数
    DEVICE_UP_BOARD("169"),//设备升板
    DEVICE_DOWN_BOARD("170"),//设备降板
    BILL_UP_BOARD("171"),//账单升板
    CLOSE_ORDER("172"),//关闭订单
    BILL_UP_AGAIN_BOARD("173"),//账单再次升板
    PARKING_RECORD("174"),//停车记录
    GEO_CALIBRATION("175"),//地磁校准
    DEVICE_RESET("176"),//设备复位
    MANAGE_QRCODE("177"),//二维码管理
    PARKING_SPACE_LOG("178"),//车位日志
    ILLEGAL_TAKE_PIC("179"),//违停-拍照
    BLE_UPGRADE("180"),//蓝牙升级
    FAULT_REPORT("181"),//故障报告
    FAULT_ANALYSIS("182"),//故障分析
    ILLEGAL_DETAIL("183"),//违停详情
    EVASION_DETAILS("184"),//逃费详情
    /**
     * Code 185 is skipped, so from here the code no longer follows ordinal + 145. This constant is
     * ordinal 40 with code "186".
     */
    SETTING_WORKING_STATUS("186"),//设置工作状态
    MAXIMUM_STALL_CURRENT("187"),//最大堵转电流
    VOLUME_SETTING("188"),//音量设置
    RESTART("189"),//设备重启
    RECONNECT_SERVICE("190"),//设备重连服务
    BLUETOOTH_DEBUG("191"),//蓝牙调试
    UPDATE_ARGS("192"),//参数更新
    ANGLE_CALIBRATION("193"),//角度校准
    /**
     * Codes 194 to 196 are skipped as well. Look codes up by value, never by position.
     */
    MAXIMUM_HOISTING_ANGLE_BAFFLE("197"), //挡板最大升起角度
    BAFFLE_CALLBACK_ANGLE("198"), //挡板回调角度
    BAFFLE_SHAKING_ALARM_ANGLE("199"), //挡板晃动报警角度
    BAFFLE_RESISTANCE_ANGLE("200"), //挡板遇阻角度
    HEARTBEAT("201");//心跳

    private final String value;

    ResourceEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
