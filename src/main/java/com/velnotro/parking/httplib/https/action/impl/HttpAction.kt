/*
 * Sends one request using the method chosen by the builder and delivers the outcome to a callback.
 * submit stamps startTime. If the network is available it builds the call through getCall and
 * enqueues it; otherwise it fails at once with code -1. onResponse records url, code and body
 * text, then posts the result to the manager's handler after getDelay, so results arrive no sooner
 * than builder.delayTime() after submit. Both outcomes go through doSuccess or doFailure, where a
 * global callback, if set, takes the place of the per-request one.
 */
package com.velnotro.parking.httplib.https.action.impl

import com.velnotro.parking.httplib.https.HttpMethod
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.builder.IActionBuilder
import com.velnotro.parking.httplib.https.builder.impl.HttpActionBuilder
import com.velnotro.parking.httplib.https.callback.HttpCallback
import com.velnotro.parking.httplib.https.utils.HttpUtils
import com.velnotro.parking.httplib.https.utils.NetworkUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class HttpAction(private val builder: HttpActionBuilder) : Callback<ResponseBody>, IHttpAction {

    private var call: Call<ResponseBody>? = null
    private var url: String? = null
    private var code = 0
    private var content: String? = null
    private var startTime : Long = 0L

    override fun submit(): HttpAction {
        startTime = System.currentTimeMillis()
        if (NetworkUtils.isNetworkAvailable(TSmartHttpManager.instance.getContext())) {
            // Here the call is built only when online; offline, call stays null, so isCanceled
            // reports true and cancel does nothing.
            call = getCall(builder)
            call?.enqueue(this)
        } else {
            content = "No network."
            code = -1
            // The offline failure is delivered synchronously inside submit, without the handler or
            // any delay.
            doFailure()
        }
        return this
    }

    override fun cancel() {
        call?.cancel()
    }

    override fun isExecuted(): Boolean {
        return call?.isExecuted ?: false
    }

    override fun isCanceled(): Boolean {
        return call?.isCanceled ?: true
    }

    override fun getUrl(): String? {
        return url
    }

    override fun getCallback(): HttpCallback? {
        return builder.callback()
    }

    override fun getCode(): Int {
        return code
    }

    override fun getContent(): String? {
        return content
    }

    override fun getActionBuilder(): IActionBuilder? {
        return builder
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        url = response.raw().request.url.toString()
        // string() reads the whole body now, before the delayed post, since an OkHttp body can be
        // consumed only once.
        content = response.body()?.string()
        code = response.code()
        TSmartHttpManager.instance.getHandler().postDelayed({
            if (response.isSuccessful) {
                // A 2xx with no body still counts as success, with content "No content." and code
                // -2.
                if (response.body() == null) {
                    content = "No content."
                    code = -2
                }
                doSuccess()
            } else {
                doFailure()
            }
        }, getDelay(builder.delayTime()))
    }

    /**
     * Transport failures use code 1 and skip the handler and delay, reaching the callback on
     * whatever thread Retrofit calls back on.
     */
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        content = t?.message ?: ""
        code = 1
        doFailure()
    }

    /**
     * Get Api call.
     *
     * @return Api call.
     */
    private fun getCall(builder: HttpActionBuilder): Call<ResponseBody>? {
        // A method without a branch leaves call null, so submit enqueues nothing and no callback
        // fires.
        var call: Call<ResponseBody>? = null
        when (builder.method()) {
            HttpMethod.GET -> call = builder.api().get(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            // POST and PUT send params as a body built by HttpUtils.toRequestBody, while the _FORM
            // variants pass params unchanged.
            HttpMethod.POST -> call = builder.api().post(
                builder.url(),
                builder.heads(),
                HttpUtils.toRequestBody(builder.params()),
                builder.tag()
            )
            HttpMethod.POST_FORM -> call = builder.api().postForm(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            HttpMethod.PUT -> call = builder.api().put(
                builder.url(),
                builder.heads(),
                HttpUtils.toRequestBody(builder.params()),
                builder.tag()
            )
            HttpMethod.PUT_FORM -> call = builder.api().putForm(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            HttpMethod.DELETE -> call = builder.api().delete(
                builder.url(),
                builder.heads(),
                builder.params(),
                builder.tag()
            )
            // POST_FILE reuses api().post with a multipart body built from the same params.
            HttpMethod.POST_FILE -> call = builder.api().post(
                builder.url(),
                builder.heads(),
                HttpUtils.toMultipartBody(builder.params()),
                builder.tag()
            )
            else -> {
            }
        }
        return call
    }

    private fun doSuccess() {
        // Only one callback is told: the global one when it is set, otherwise the builder's own.
        if (builder.globalCallback() == null) {
            builder.callback()?.onFormatData(this, content)
        } else {
            builder.globalCallback()?.onFormatData(this, content)
        }
    }

    private fun doFailure() {
        if (builder.globalCallback() == null) {
            builder.callback()?.onFail(this, content, code)
        } else {
            builder.globalCallback()?.onFail(this, content, code)
        }
    }

    /**
     * Returns the time left until delayTime has passed since submit, or 1 ms if it already has.
     * For example, delayTime 500 with 200 ms elapsed gives 200 - 500 = -300, so the wait is 300
     * ms; with 800 ms elapsed the wait is 1 ms.
     */
    private fun getDelay(delayTime: Long): Long {
        val delay = System.currentTimeMillis() - startTime - delayTime
        return if (delay < 0) -delay else 1
    }
}
