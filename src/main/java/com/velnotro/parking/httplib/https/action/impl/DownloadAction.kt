/*
 * Streams a file download to disk and reports progress through the builder's DownloadCallback.
 * submit builds the Retrofit call from the builder's url, headers, params and tag. It then either
 * enqueues the call or, when no network is reported, fails at once with code -1. The enqueued call
 * comes back to onResponse or onFailure, which record url, code and content for the getters before
 * notifying the callback. A successful response with a body goes to onWriteFile, which writes to
 * builder.filePath() and ends with onFinish or onFail.
 */
package com.velnotro.parking.httplib.https.action.impl

import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.action.IDownloadAction
import com.velnotro.parking.httplib.https.builder.IActionBuilder
import com.velnotro.parking.httplib.https.builder.impl.DownloadActionBuilder
import com.velnotro.parking.httplib.https.callback.DownloadCallback
import com.velnotro.parking.httplib.https.utils.NetworkUtils
import com.velnotro.parking.httplib.utils.TSLogger

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DownloadAction(private val builder: DownloadActionBuilder) : Callback<ResponseBody>, IDownloadAction {

    companion object {
        /**
         * Read chunk size used when copying the body to disk: 1024 * 10 = 10240 bytes.
         */
        private const val BUFFER_SIZE = 1024 * 10
    }

    private var call: Call<ResponseBody>? = null
    private var url: String? = null
    private var code: Int = 0
    private var content: String? = null

    /**
     * The call is created before the network check, so even when offline it is non-null, and
     * cancel or isExecuted act on a call that was never sent.
     */
    override fun submit(): DownloadAction {
        call = builder.api().download(
            builder.url(),
            builder.heads(),
            builder.params(),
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
        // With no call yet, the action reports itself as canceled.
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

    /**
     * A non-2xx status goes straight to onFail with the HTTP code; a 2xx with no body fails with
     * code -2.
     */
    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        url = response.raw().request.url.toString()
        content = response.body()?.toString()
        code = response.code()
        if (response.isSuccessful) {
            if (response.body() != null) {
                response.body()?.let { onWriteFile(it, builder.callback(), builder.cover()) }
            } else {
                content = "No content"
                code = -2
                builder.callback()?.onFail(this, content, code)
            }
        } else {
            builder.callback()?.onFail(this, content, code)
        }
    }

    override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
        content = t?.message ?: ""
        // Code 1 marks a transport failure, apart from -1 for offline and the HTTP status codes.
        code = 1
        builder.callback()?.onFail(this, content, code)
    }

    /**
     * onStart fires before the file check, so it also comes before the early onFinish for an
     * existing file.
     */
    private fun onWriteFile(body: ResponseBody, callback: DownloadCallback?, cover: Boolean) {
        callback?.onStart(this)
        val input = body.byteStream()
        val total = body.contentLength()
        var out: OutputStream? = null
        try {
            val file = File(builder.filePath())
            // When cover is false an existing file is kept: onFinish reports its path and the body
            // is never read.
            if (file.exists() && !cover) {
                callback?.onFinish(this, file.absolutePath)
            } else {
                if (file.parentFile == null || !file.parentFile!!.exists()) {
                    // mkdirs creates the parent directory and any missing ancestors.
                    file.parentFile?.mkdirs()
                }
                // createNewFile returns false for an existing file; FileOutputStream then
                // truncates it, so cover overwrites the old content.
                file.createNewFile()
                out = BufferedOutputStream(FileOutputStream(file))
                val bytes = ByteArray(BUFFER_SIZE)
                var len: Int
                var sum: Long = 0
                while (input.read(bytes, 0, BUFFER_SIZE).also { len = it } != -1) {
                    out.write(bytes, 0, len)
                    sum += len.toLong()
                    // contentLength is -1 when unknown, which skips progress; for example, sum
                    // 5120 of total 20480 gives 5120 * 100 / 20480 = 25.
                    if (total > 0) {
                        val progress = (sum * 100 / total).toInt()
                        callback?.onProgress(this, progress)
                    }
                }
                callback?.onFinish(this, file.absolutePath)
            }
        } catch (e: IOException) {
            TSLogger.e(e.toString())
            content = e.message ?: ""
            // Code -3 marks a local I/O failure, such as an unwritable path or a broken stream.
            code = -3
            callback?.onFail(this, content, code)
        } finally {
            // Each stream is closed in its own try, so a failure closing the input still lets the
            // output flush and close.
            try {
                input.close()
            } catch (e: IOException) {
                TSLogger.e(e.toString())
            }
            try {
                out?.close()
            } catch (e: IOException) {
                TSLogger.e(e.toString())
            }
        }
    }
}
