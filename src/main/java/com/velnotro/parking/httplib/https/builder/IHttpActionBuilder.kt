/*
 * Describes the fluent builder for an ordinary HTTP action. It adds a method, a delay and two
 * callbacks to the common fields. Setters return IHttpActionBuilder so that calls chain. build
 * takes the per-request callback and produces the action.
 */
package com.velnotro.parking.httplib.https.builder

import com.velnotro.parking.httplib.https.HttpMethod
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.callback.HttpCallback

interface IHttpActionBuilder: IActionBuilder {
    override fun url(): String
    fun url(url: String): IHttpActionBuilder
    override fun heads(): Map<String, String>
    fun heads(heads: Map<String, String>): IHttpActionBuilder
    override fun params(): Map<String, Any>
    fun params(params: Map<String, Any>): IHttpActionBuilder
    override fun tag(): String
    fun tag(tag: String): IHttpActionBuilder
    override fun api(): Api
    fun api(api: Api): IHttpActionBuilder

    /**
     * Nullable, so a request may be built with no method chosen.
     */
    fun method(): HttpMethod?
    fun method(method: HttpMethod): IHttpActionBuilder
    fun delayTime(): Long
    fun delayTime(delay: Long): IHttpActionBuilder
    fun callback(): HttpCallback?
    fun globalCallback(): HttpCallback?
    fun build(callback: HttpCallback): IHttpAction
}
