/*
 * Reports whether a service whose class name exactly matches className is among the running
 * services that ActivityManager returns, and logs each name it compares.
 */
package com.velnotro.parking.base.utils

import android.app.ActivityManager
import android.content.Context
import android.util.Log

object ServiceUtils {

    fun isServiceRunning(mContext: Context, className: String): Boolean {
        var isRunning = false
        val activityManager = mContext
            .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val serviceList = activityManager
            .getRunningServices(30)
        if (serviceList.isEmpty()) {
            return false
        }
        for (i in serviceList.indices) {
            Log.i("ServiceLog","${serviceList[i].service.className} $className")
            if (serviceList[i].service.className == className) {
                isRunning = true
                break
            }
        }
        return isRunning
    }
}
