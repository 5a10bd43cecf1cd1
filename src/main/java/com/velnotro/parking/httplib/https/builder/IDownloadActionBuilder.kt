/*
 * Describes a fluent builder for a download action. Each setter returns the builder so that calls
 * chain, and each matching getter reads the stored value back. The covariant overrides keep the
 * chained type as IDownloadActionBuilder. build takes the callback and produces the action.
 */
package com.velnotro.parking.httplib.https.builder

import com.velnotro.parking.httplib.https.action.IDownloadAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.callback.DownloadCallback

interface IDownloadActionBuilder: IActionBuilder {
    override fun url(): String
    fun url(url: String): IDownloadActionBuilder
    override fun heads(): Map<String, String>
    fun heads(heads: Map<String, String>): IDownloadActionBuilder
    override fun params(): Map<String, Any>
    fun params(params: Map<String, Any>): IDownloadActionBuilder
    override fun tag(): String
    fun tag(tag: String): IDownloadActionBuilder
    override fun api(): Api
    fun api(api: Api): IDownloadActionBuilder
    fun filePath(): String
    fun filePath(filePath: String): IDownloadActionBuilder
    fun cover(): Boolean
    fun cover(cover: Boolean): IDownloadActionBuilder
    /**
     * Nullable, so it can be read before build has supplied a callback.
     */
    fun callback(): DownloadCallback?
    fun build(callback: DownloadCallback): IDownloadAction
}
