/*
 * Byte helpers for the BLE code: bytes2HexString turns each byte into two uppercase hex digits, so
 * {0x09, 0xAF} gives "09AF", and an empty array gives an empty string.
 */
package com.soldaren.blelib.utils

import com.soldaren.blelib.ble.entity.ParsedUuid

import java.util.Locale

object BleBaseUtil {

    //byte转16进制字符串
    fun bytes2HexString(src: ByteArray): String? {
        var ret = ""
        val r = StringBuilder("")
        if (src.size == 0) return ret
        for (b in src) {
            // Masking with 0xFF makes a negative byte such as -1 read as ff rather than ffffffff.
            val t = Integer.toHexString(b.toInt() and 0xFF)
            if (t.length < 2) r.append(0) //每个byte如果不超过两位 例如：9f，的那么就是9、f，补零成09、0f
            r.append(t)
        }
        ret = r.toString().uppercase(Locale.getDefault())
        return ret
    }


    fun parseData(data: ByteArray): ParsedUuid? {
        return ParsedUuid()
    }

}
