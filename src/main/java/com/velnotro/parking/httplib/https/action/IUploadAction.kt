/*
 * Upload request contract; submit returns an IUploadAction for chaining.
 */
package com.velnotro.parking.httplib.https.action

interface IUploadAction : IAction {

    fun submit(): IUploadAction
}
