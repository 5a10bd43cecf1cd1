/*
 * Download request contract; submit returns an IDownloadAction for chaining.
 */
package com.velnotro.parking.httplib.https.action

interface IDownloadAction : IAction {

    fun submit(): IDownloadAction
}
