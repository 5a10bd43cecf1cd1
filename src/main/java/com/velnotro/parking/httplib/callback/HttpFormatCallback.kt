/*
 * Base for callbacks that want the data field of the response as a typed object. The type argument
 * of the concrete subclass is read by reflection at construction. onFormatData then parses status
 * and data and calls onSuccess with a Gson-decoded T, or onFail with a message and code. When a
 * success carries no data, or the status is NOT_CONTENT, T is built with its no-argument
 * constructor if it is a plain class, and null is passed if it is generic.
 */
package com.velnotro.parking.httplib.callback

import com.google.gson.GsonBuilder
import com.google.gson.internal.`$Gson$Types`
import com.velnotro.parking.httplib.constant.TSErrorCode
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.callback.HttpCallback
import com.velnotro.parking.httplib.utils.TSLogger
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

/**
 * Http回调格式化JSON数据结构的父类
 */
abstract class HttpFormatCallback<T> : HttpCallback {

    private val gson = GsonBuilder().create()
    /**
     * The direct superclass must carry a concrete argument, as in object :
     * HttpFormatCallback<User>(). A raw subclass makes construction throw "Missing type
     * parameter.".
     */
    private val mType: Type = getSuperclassTypeParameter(javaClass)

    abstract fun onSuccess(action: IHttpAction, data: T?)

    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            val json = if (data != null) JSONObject(data) else JSONObject()
            var status = json.optInt("status", TSErrorCode.FAIL.code)
            // An absent data field, an empty string or the literal text null all become null,
            // which Gson turns into a null T.
            val genericData: String? = json.optString("data").takeIf { it.isNotEmpty() && it != "null" }
            val message = json.optString("message")
            if (status == TSErrorCode.SUCCESS.code) {
                try {
                    var rootData: T? = gson.fromJson(genericData, mType)
                    if(rootData == null) {
                        // Only a plain class such as User can be instantiated. An argument like
                        // List<User> is not a Class, so rootData stays null.
                        var claz: Class<*>? = ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]).let {
                            if(it is Class<*>) {
                                it
                            }else {
                                null
                            }
                        }
                        rootData = claz?.newInstance() as T?
                    }
                    onSuccess(action,rootData)
                } catch (e: Exception) {
                    // This catch also covers exceptions from newInstance and from the subclass's
                    // onSuccess, which are then reported as EXCEPTION failures.
                    e.printStackTrace()
                    onFail(action, "$e", TSErrorCode.EXCEPTION.code)
                }
            } else if (status == TSErrorCode.NOT_CONTENT.code) {
                // NOT_CONTENT ignores the data field. If construction fails, the callback gets
                // only onFail, and the return skips onSuccess.
                val clazz: T? = ((javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]).let {
                    if (it is Class<*>) {
                        try {
                            it.newInstance() as T?
                        } catch (e: Exception) {
                            e.printStackTrace()
                            onFail(action, "$e", TSErrorCode.EXCEPTION.code)
                            return
                        }
                    } else {
                        null
                    }
                }

                onSuccess(action, clazz)
            }else {
                // Every other status reaches onFail with the server's message and that status as
                // the code.
                onFail(action, message, status)
            }
        } catch (e: JSONException) {
            TSLogger.e("$e")
            onFail(action, "$e", TSErrorCode.EXCEPTION.code)
        }
    }

    private fun getSuperclassTypeParameter(subclass: Class<*>): Type {
        val superclass = subclass.genericSuperclass
        if (superclass is Class<*>) {
            throw RuntimeException("Missing type parameter.")
        }
        val parameterized = superclass as ParameterizedType
        return `$Gson$Types`.canonicalize(parameterized.actualTypeArguments[0])
    }
}
