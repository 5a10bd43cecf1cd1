package com.velnotro.parking.httplib.utils

import java.security.MessageDigest

object MD5 {
    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    fun encryptMD5(text: String): String =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
