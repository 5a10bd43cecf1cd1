/*
 * Streams a URL into the app-private file "soft" on OkHttp's background callback thread and
 * reports integer progress to the caller. A URL that cannot be parsed fails before any network
 * call is made. Otherwise the response body is copied in 8 KB chunks, and progress is reported
 * only when its value changes. The value is capped at 99 until both streams are closed, then 100
 * is sent. Any IOException along the way, including a non-2xx status, ends with -1.
 */
package com.velnotro.parking.httplib.https

import android.content.Context
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Downloads a file into the app-private file "soft", reporting progress 0..100, or -1 on failure.
 */
object HttpDownLoad {
    /**
     * The callback runs on OkHttp's dispatcher thread, except for a malformed URL, where -1 is
     * delivered synchronously on the calling thread.
     */
    fun download(url: String, context: Context, callback: (progress: Int) -> Unit) {
        // OkHttp throws IllegalArgumentException for a URL it cannot parse. This turns that into
        // the same -1 a network failure gives.
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            callback(-1)
            return
        }
        // enqueue returns at once. Every later callback arrives asynchronously.
        TSmartHttpManager.instance.build().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                callback(-1)
            }

            // The whole body is handled inside one try, so an HTTP error, a missing body or a
            // write failure all produce -1 instead of escaping.
            override fun onResponse(call: Call, response: Response) {
                try {
                    // use closes the response even when an exception is thrown, releasing the
                    // connection.
                    response.use {
                        val body = it.body
                        // A non-2xx status is thrown as an IOException, so the catch below reports
                        // it as -1.
                        if (!it.isSuccessful || body == null) throw IOException("HTTP ${it.code}")
                        // contentLength is -1 when the server sends no length, so the progress
                        // calculation below has to guard against it.
                        val total = body.contentLength()
                        var done = 0L
                        // Starts at -1 so the first computed value, even 0, is always reported.
                        var last = -1
                        // MODE_PRIVATE truncates any existing "soft" file, so each download
                        // replaces the previous one.
                        context.openFileOutput("soft", Context.MODE_PRIVATE).use { out ->
                            body.byteStream().use { input ->
                                val buffer = ByteArray(8192)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    out.write(buffer, 0, read)
                                    done += read
                                    // Scaled to 99, not 100, so 100 means finished and closed.
                                    // Example: total 1000, done 500 gives 500*99/1000 = 49. With
                                    // an unknown length, progress stays 0.
                                    val progress = if (total > 0) (done * 99 / total).toInt() else 0
                                    // Only changes are reported, so the callback fires at most
                                    // about 100 times no matter how many chunks arrive.
                                    if (progress != last) callback(progress).also { last = progress }
                                }
                            }
                        }
                    }
                    // Sent only after the response, input and output streams are all closed, so
                    // the file is complete when callers see 100.
                    callback(100)
                } catch (e: IOException) {
                    // Covers connection, status and file-write failures alike, and no partial
                    // progress follows it.
                    callback(-1)
                }
            }
        })
    }
}
