/*
 * Describes the fluent builder for an upload action, which has only the common fields plus a
 * callback. Setters return IUploadActionBuilder so that calls chain. build takes the callback and
 * produces the action.
 */
package com.velnotro.parking.httplib.https.builder

import com.velnotro.parking.httplib.https.action.IUploadAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.callback.UploadCallback

interface IUploadActionBuilder: IActionBuilder {
    override fun url(): String
    fun url(url: String): IUploadActionBuilder
    override fun heads(): Map<String, String>
    fun heads(heads: Map<String, String>): IUploadActionBuilder
    override fun params(): Map<String, Any>
    fun params(params: Map<String, Any>): IUploadActionBuilder
    override fun tag(): String
    fun tag(tag: String): IUploadActionBuilder
    override fun api(): Api
    fun api(api: Api): IUploadActionBuilder
    fun callback(): UploadCallback?
    fun build(callback: UploadCallback): IUploadAction
}
