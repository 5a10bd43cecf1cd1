/*
 * Turns a parameter map into an OkHttp request body. It can build one JSON document using a shared
 * Gson, or a multipart form. In the form, each entry becomes one or more parts. A list adds one
 * part per element, all under the same key. A file becomes a file part named by its URL-encoded
 * file name. Any other value is sent as its toString text.
 */
package com.velnotro.parking.httplib.https.utils

import android.util.Log

import com.google.gson.Gson

import java.io.File
import java.net.URLEncoder

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.RequestBody.Companion.asRequestBody

object HttpUtils {
    /**
     * Gson is created on first use and then reused by every toRequestBody call.
     */
    private val gson: Gson by lazy { Gson() }

    fun toRequestBody(params: Map<String, Any>): RequestBody {
        val json = gson.toJson(params)
        return json.toRequestBody("application/json;charset=utf-8".toMediaType())
    }

    fun toMultipartBody(params: Map<String, Any>): MultipartBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        params.forEach { (key, value) ->
            if (value is List<*>) {
                // For example, key=[photo.jpg file, 3] gives two parts both named key: a file part
                // and a text part "3". A null element is sent as the text "null".
                value.forEach {
                    if (it is File) {
                        Log.i("toMultipartBody", "any is File")
                        val fileBody = it.asRequestBody("multipart/form-data".toMediaType())
                        builder.addFormDataPart(
                            key,
                            URLEncoder.encode(it.name, "UTF-8"),
                            fileBody
                        )
                    } else {
                        Log.i("toMultipartBody", "any not File")
                        builder.addFormDataPart(key, it.toString())
                    }
                }
            } else if (value is File) {
                Log.i("toMultipartBody", "is File")
                // A single File is labelled image/jpg whatever its extension, while files inside a
                // list are labelled multipart/form-data.
                val fileBody = value.asRequestBody("image/jpg".toMediaType())
                builder.addFormDataPart(
                    key,
                    URLEncoder.encode(value.name, "UTF-8"),
                    fileBody
                )
            } else {
                Log.i("toMultipartBody", "else")
                builder.addFormDataPart(key, value.toString())
            }
        }
        return builder.build()
    }
}
