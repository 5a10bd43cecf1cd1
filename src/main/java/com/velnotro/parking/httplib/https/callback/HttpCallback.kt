/*
 * Receives an HTTP action's response data as a string, or a failure message and code.
 */
package com.velnotro.parking.httplib.https.callback

import com.velnotro.parking.httplib.https.action.IHttpAction

interface HttpCallback {
    fun onFormatData(action: IHttpAction, data: String?)
    fun onFail(action: IHttpAction, message: String?, code: Int)
}
