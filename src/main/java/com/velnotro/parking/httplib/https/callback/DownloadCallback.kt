/*
 * Defines the listener for a download action: it reports the start, integer progress, a finish
 * with a file path, or a failure.
 */
package com.velnotro.parking.httplib.https.callback

import com.velnotro.parking.httplib.https.action.impl.DownloadAction

interface DownloadCallback {
    fun onStart(action: DownloadAction)
    fun onProgress(action: DownloadAction, progress: Int)
    fun onFinish(action: DownloadAction, path: String)
    fun onFail(action: DownloadAction, message: String?, code: Int)
}
