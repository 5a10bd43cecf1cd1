/*
 * Maps a server or network error code to a message the user can read, and showErrorDes shows that
 * message as a toast using the application context.
 */
package com.velnotro.parking.base.utils

import android.text.TextUtils
import com.velnotro.parking.base.BaseApplication
import com.velnotro.parking.httplib.constant.TSErrorCode
import com.velnotro.parking.reslib.R

object CloudErrorDes {
    fun showErrorDes(code:Int,msg:String?){
        SingleToast.show(BaseApplication.baseApp,getErrorDes(code, msg))
    }

    fun getErrorDes(code:Int,msg:String?):String?{
        return when (code) {
            TSErrorCode.NOT_CONTENT.code -> {
                BaseApplication.baseApp.getString(R.string.error_260)
            }
            TSErrorCode.NOT_NETWORK.code -> {
                BaseApplication.baseApp.getString(R.string.error_259)
            }
            404,405,502 -> {
                BaseApplication.baseApp.getString(R.string.error_404)
            }
            else -> {
                // Server text is used only for a positive code with a non-empty msg; code 500 with
                // msg "Busy" gives "Busy", while code -1 or an empty msg falls back to error_404.
                if (code <= 0 || TextUtils.isEmpty(msg)) BaseApplication.baseApp.getString(R.string.error_404) else msg
            }
        }

    }
}
