/*
 * Converts between dotted three-part version strings and packed integers, compares two versions
 * through that packing, and formats version bytes as text.
 */
package com.velnotro.parking.base.utils

import kotlin.math.pow

object VersionUtils {
    /**
     * 比较版本大小
     */
    @JvmStatic
    fun compareVersion(currentVersion: String?,targetVersion: String?): Boolean{
        // If either side is null, the current version counts as not reaching the target.
        if (currentVersion==null||targetVersion==null) return false
        return versionToVersionNo(currentVersion) >= versionToVersionNo(targetVersion)
    }

    /**
     * 转换版本号
     */
    @JvmStatic
    fun versionToVersionNo(version: String): Int{
        if (version.isEmpty()) return 0
        val versionNumArray:List<String> = version.split(".")
        if (versionNumArray.size>=3){
            // Packs major × 65536 + minor × 256 + patch, so "1.2.3" gives 66051. Strings with
            // fewer than three parts give 0, extra parts are ignored, and non-numeric parts throw
            // NumberFormatException.
            return (versionNumArray[0].toInt()*16.0.pow(4.0)+versionNumArray[1].toInt()*16.0.pow(2.0)+versionNumArray[2].toInt()).toInt() //V.R.M
        }
        return 0
    }

    @JvmStatic
    fun packageVersion(versionNumber: Int) :String{
        val stringBuilder :StringBuilder = StringBuilder()
        // Reverses the packing: 66051 shr 16 = 1, (66051 and 0xFFFF) shr 8 = 2, and 66051 and 0xFF
        // = 3, giving "1.2.3" while minor and patch stay below 256.
        stringBuilder.append(versionNumber shr 16).append(".")
        stringBuilder.append((versionNumber and 0xFFFF) shr 8).append(".")
            .append(versionNumber and 0xFF)
        return stringBuilder.toString()
    }

    @JvmStatic //字节数组第1~3位转版本字符串
    fun getVersionStr(versionBytes: ByteArray): String {
        val stringBuilder: StringBuilder = StringBuilder()
        // Byte 0 is skipped, and the array needs at least four bytes. Bytes above 127 print as
        // negative numbers because Byte.toInt keeps the sign.
        stringBuilder.append(versionBytes[1].toInt()).append(".")
        stringBuilder.append(versionBytes[2].toInt()).append(".")
        stringBuilder.append(versionBytes[3].toInt())
        return stringBuilder.toString()
    }
}
