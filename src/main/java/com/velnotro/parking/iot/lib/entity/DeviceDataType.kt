/*
 * A source-retained marker for parameters and fields whose companion defines Int codes 0 through
 * 10 for the types of a device value. Each code's comment gives its value range and byte size.
 * Because retention is SOURCE, the annotation is gone after compilation. The constants are plain
 * Ints, and nothing here stops other values being passed.
 */
package com.velnotro.parking.iot.lib.entity

@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD)
annotation class DeviceDataType{
    companion object {
        /**
         * 字符串
         */
        const val STRING = 0

        /**
         * 8位无符号数(0~255)，对应1个字节
         */
        const val UNSIGNED_BYTE = 1

        /**
         * 16位有符号数(-32768~32767)，对应2个字节
         */
        const val SHORT = 2

        /**
         * 32位有符号数(-2^31~2^31-1，即-2147483648~2147483647)，对应4个字节
         */
        const val INT = 3

        /**
         * 16位无符号数(0~65535)，对应2个字节
         */
        const val UNSIGNED_SHORT = 4

        /**
         * 32位无符号数(0~2^32-1，即0~4294967295)，对应4个字节
         */
        const val UNSIGNED_INT = 5


        /**
         * 64位浮点数，对应8个字节
         */
        const val DOUBLE = 6

        /**
         * 32位浮点数，对应4个字节
         */
        const val FLOAT = 7

        /**
         * 二进制数组
         */
        const val BIN_ARRAY = 8

        /**
         * 布尔值
         */
        const val BOOLEAN = 9

        /**
         * 结构体
         */
        const val STRUCT = 10
    }
}
