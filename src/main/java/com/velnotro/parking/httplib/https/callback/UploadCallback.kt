/*
 * Reports an upload action's outcome: either a plain success or a failure with a message and code.
 */
package com.velnotro.parking.httplib.https.callback

import com.velnotro.parking.httplib.https.action.impl.UploadAction

interface UploadCallback {
    fun onSuccess(action: UploadAction)
    fun onFail(action: UploadAction, message: String?, code: Int)
}
