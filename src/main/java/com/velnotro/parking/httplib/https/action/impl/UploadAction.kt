/*
 * Sends the builder's params as a multipart upload and reports the result through the builder's
 * callback. submit builds the call first, then enqueues it or, with no network, fails at once with
 * code -1. Retrofit then calls either onResponse, which keeps the url, status code and response or
 * error text, or onFailure, which keeps the exception message with code 1. The getters expose
 * these fields.
 */
package com.velnotro.parking.httplib.https.action.impl

import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IUploadAction
import com.velnotro.parking.httplib.https.builder.IActionBuilder
import com.velnotro.parking.httplib.https.builder.IUploadActionBuilder
import com.velnotro.parking.httplib.https.utils.HttpUtils
import com.velnotro.parking.httplib.https.utils.NetworkUtils

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UploadAction(private val builder: IUploadActionBuilder) : Callback<ResponseBody>, IUploadAction {

    private var call: Call<ResponseBody>? = null
    private var url: String? = null
    private var code: Int = 0
    private var content: String? = null

    override fun submit(): UploadAction {

        // The call is built before the network check, so offline it exists but is never enqueued,
        // and isCanceled then reports false.
        call = builder.api().upload(
            builder.url(),
            builder.heads(),
            HttpUtils.toMultipartBody(builder.params()),
            builder.tag()
        )
        if (NetworkUtils.isNetworkAvailable(TSmartHttpManager.instance.getContext())) {
            call?.enqueue(this)
        } else {
            content = "No network."
            code = -1
            builder.callback()?.onFail(this, content, code)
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
        // True only before submit, when no call exists yet.
        return call?.isCanceled ?: true
    }

    override fun getUrl(): String? {
        return url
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
        // The response text, read from the body on success or from the error body otherwise.
        content = if (response.isSuccessful) response.body()?.string() else response.errorBody()?.string()
        code = response.code()
        if (response.isSuccessful) {
            // Success passes only the action; the content is available through getContent().
            builder.callback()?.onSuccess(this)
        } else {
            builder.callback()?.onFail(this, content, code)
        }
    }

    /**
     * Code 1 sets transport failures apart from HTTP codes and the offline -1.
     */
    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        content = t?.message ?: ""
        code = 1
        builder.callback()?.onFail(this, content, code)
    }
}
