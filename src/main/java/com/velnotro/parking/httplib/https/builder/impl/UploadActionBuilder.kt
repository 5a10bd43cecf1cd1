/*
 * Collects the settings for an upload and turns them into an UploadAction. Each setter stores its
 * value and returns this for chaining. heads and params merge through putAll, while url and tag
 * overwrite. build requires api, records the callback, and passes the builder itself to
 * UploadAction.
 */
package com.velnotro.parking.httplib.https.builder.impl

import com.velnotro.parking.httplib.https.action.IUploadAction
import com.velnotro.parking.httplib.https.action.impl.UploadAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.builder.IUploadActionBuilder
import com.velnotro.parking.httplib.https.callback.UploadCallback

class UploadActionBuilder: IUploadActionBuilder {
    private var url: String = ""
    private val heads: MutableMap<String, String> = mutableMapOf()
    private val params: MutableMap<String, Any> = mutableMapOf()
    private var tag: String = ""
    /**
     * Because this is lateinit, api() throws UninitializedPropertyAccessException if it is read
     * before api(...) sets it.
     */
    private lateinit var apii: Api
    private var callback: UploadCallback? = null

    override fun url(url: String): UploadActionBuilder {
        this.url = url
        return this
    }

    override fun url(): String {
        return url
    }

    override fun heads(heads: Map<String, String>): UploadActionBuilder {
        this.heads.putAll(heads)
        return this
    }

    override fun heads(): Map<String, String> {
        // Returns the live map, so entries added later through heads(...) are visible to anyone
        // holding it.
        return heads
    }

    override fun params(params: Map<String, Any>): UploadActionBuilder {
        this.params.putAll(params)
        return this
    }

    override fun params(): Map<String, Any> {
        return params
    }

    override fun tag(tag: String): UploadActionBuilder {
        this.tag = tag
        return this
    }

    override fun tag(): String {
        return tag
    }

    override fun api(api: Api): UploadActionBuilder {
        this.apii = api
        return this
    }

    override fun api(): Api {
        return apii
    }

    override fun callback(): UploadCallback? {
        return callback
    }

    override fun build(callback: UploadCallback): IUploadAction {
        // Checked first, so a builder without api never records a callback or creates an action.
        if (!::apii.isInitialized) throw IllegalArgumentException("apiService must be set.")

        this.callback = callback

        return UploadAction(this)
    }
}
