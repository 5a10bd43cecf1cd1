/*
 * Collects the settings for an HTTP request and turns them into an HttpAction. Each setter stores
 * its value and returns this for chaining, and heads and params merge into maps owned by the
 * builder. The global callback is fetched from TSmartHttpManager once, when the builder is
 * constructed. It is kept beside the per-request callback, which build records before handing the
 * builder to HttpAction.
 */
package com.velnotro.parking.httplib.https.builder.impl

import com.velnotro.parking.httplib.https.HttpMethod
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.action.impl.HttpAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.builder.IHttpActionBuilder
import com.velnotro.parking.httplib.https.callback.HttpCallback
import java.io.File

class HttpActionBuilder: IHttpActionBuilder {
    private var url: String = ""
    private val heads: MutableMap<String, String> = mutableMapOf()
    private val params: MutableMap<String, Any> = mutableMapOf()
    private var tag: String = ""
    /**
     * Stays null unless method(...) is called, because build does not require a method.
     */
    private var method: HttpMethod? = null
    private lateinit var apii: Api
    private var callback: HttpCallback? = null
    /**
     * Read once at construction, so a global callback set on the manager afterwards is not seen by
     * this builder.
     */
    private var globalCallback: HttpCallback? = TSmartHttpManager.instance.getHttpGlobalCallback()
    /**
     * Stays zero unless delayTime(...) is called.
     */
    private var delayTime: Long = 0
    private var file: File? = null

    override fun url(url: String): HttpActionBuilder {
        this.url = url
        return this
    }

    override fun url(): String {
        // Strips only one leading slash and leaves the stored value unchanged. For example,
        // "/user/info" becomes "user/info" and "//a" becomes "/a".
        return if (this.url.startsWith("/"))
            this.url.substring(1)
        else this.url
    }

    override fun heads(heads: Map<String, String>): HttpActionBuilder {
        this.heads.putAll(heads)
        return this
    }

    override fun heads(): Map<String, String> {
        return heads
    }

    override fun params(params: Map<String, Any>): HttpActionBuilder {
        this.params.putAll(params)
        return this
    }

    override fun params(): Map<String, Any> {
        return params
    }

    override fun tag(tag: String): HttpActionBuilder {
        this.tag = tag
        return this
    }

    override fun tag(): String {
        return tag
    }

    override fun api(api: Api): HttpActionBuilder {
        this.apii = api
        return this
    }

    override fun api(): Api {
        return apii
    }

    override fun method(method: HttpMethod): HttpActionBuilder {
        this.method = method
        return this
    }

    override fun method(): HttpMethod? {
        return method
    }

    override fun delayTime(delay: Long): HttpActionBuilder {
        this.delayTime = delay
        return this
    }

    override fun delayTime(): Long {
        return delayTime
    }

    override fun callback(): HttpCallback? {
        return callback
    }

    override fun globalCallback(): HttpCallback? {
        return globalCallback
    }

    override fun build(callback: HttpCallback): IHttpAction {
        // Only api is required. If it is missing, this throws before the callback is stored.
        if (!::apii.isInitialized) throw IllegalArgumentException("apiService must be set.")

        this.callback = callback

        return HttpAction(this)
    }
}
