/*
 * Collects the settings for a download and turns them into a DownloadAction. Each setter stores
 * its value and returns this, so calls chain. heads and params merge into maps held by the
 * builder, while the other setters overwrite. build checks that api and filePath were set, records
 * the callback, and passes the builder itself to DownloadAction.
 */
package com.velnotro.parking.httplib.https.builder.impl

import com.velnotro.parking.httplib.https.action.IDownloadAction
import com.velnotro.parking.httplib.https.action.impl.DownloadAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.builder.IDownloadActionBuilder
import com.velnotro.parking.httplib.https.callback.DownloadCallback

class DownloadActionBuilder: IDownloadActionBuilder {
    private var url: String = ""
    private val heads: MutableMap<String, String> = mutableMapOf()
    private val params: MutableMap<String, Any> = mutableMapOf()
    private var tag: String = ""
    /**
     * Because this is lateinit, calling api() before api(...) throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var apii: Api
    private lateinit var file: String
    /**
     * Stays true unless cover(false) is called.
     */
    private var cover: Boolean = true
    private var callback: DownloadCallback? = null

    override fun url(url: String): DownloadActionBuilder {
        this.url = url
        return this
    }

    override fun url(): String {
        return url
    }

    override fun heads(heads: Map<String, String>): DownloadActionBuilder {
        // putAll merges the entries: a repeated key takes the new value and other keys stay. For
        // example, {a=1} followed by {a=2,b=3} gives {a=2,b=3}.
        this.heads.putAll(heads)
        return this
    }

    override fun heads(): Map<String, String> {
        // Returns the builder's own map, not a copy.
        return heads
    }

    override fun params(params: Map<String, Any>): DownloadActionBuilder {
        this.params.putAll(params)
        return this
    }

    override fun params(): Map<String, Any> {
        return params
    }

    override fun tag(tag: String): DownloadActionBuilder {
        this.tag = tag
        return this
    }

    override fun tag(): String {
        return tag
    }

    override fun api(api: Api): DownloadActionBuilder {
        apii = api
        return this
    }

    override fun api(): Api {
        return apii
    }

    override fun filePath(filePath: String): DownloadActionBuilder {
        file = filePath
        return this
    }

    override fun filePath(): String {
        return file
    }

    override fun cover(cover: Boolean): DownloadActionBuilder {
        this.cover = cover
        return this
    }

    override fun cover(): Boolean {
        return cover
    }

    override fun callback(): DownloadCallback? {
        return callback
    }

    override fun build(callback: DownloadCallback): IDownloadAction {
        // Both lateinit fields must be assigned. If either is missing, this throws before the
        // callback is stored.
        if (!::apii.isInitialized || !::file.isInitialized)
            throw IllegalArgumentException("apiService must be set.")

        this.callback = callback

        return DownloadAction(this)
    }
}
