/*
 * Wraps android.util.Log behind one switch, so nothing is logged until setLog(true) is called.
 */
package com.velnotro.parking.httplib.utils

import android.util.Log

object TSLogger {
    private const val TAG = "T-Smart"
    /**
     * Defaults to false, so every method is a no-op until enabled.
     */
    private var log = false

    @JvmStatic
    fun setLog(log: Boolean) {
        this.log = log
    }

    @JvmStatic
    fun isLog(): Boolean = log

    @JvmStatic
    @JvmOverloads
    fun e(message: String, tag: String = TAG) {
        if (log) Log.e(tag, message)
    }

    /**
     * Unlike e, the tag is required here, while w always uses the fixed tag.
     */
    @JvmStatic
    fun i(message: String, tag: String) {
        if (log) Log.i(tag, message)
    }

    @JvmStatic
    fun w(message: String) {
        if (log) Log.w(TAG, message)
    }
}
