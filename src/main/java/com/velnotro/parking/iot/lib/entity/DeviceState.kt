/*
 * A source-retained marker whose companion lists Int state filter codes 1 through 7, from all to
 * long parking. The codes start at 1, and nothing in the annotation rejects other Int values.
 */
package com.velnotro.parking.iot.lib.entity

/**
 * 车位状态筛选值
 */
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class DeviceState{
    companion object {
        /**
         * 全部
         */
        const val ALL = 1

        /**
         * 未记录
         */
        const val NOT_RECORD = 2

        /**
         * 电池电量低
         */
        const val LOW_POWER = 3

        /**
         * 离线
         */
        const val OFFLINE = 4

        /**
         * 异常
         */
        const val EXCEPTION = 5

        /**
         * 待检查
         */
        const val WAIT_CHECK = 6

        /**
         * 久停/超龄
         */
        const val LONG_PARKING = 7
    }
}
