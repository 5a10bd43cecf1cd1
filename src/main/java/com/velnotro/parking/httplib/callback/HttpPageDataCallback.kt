/*
 * Callback base for paged list responses. On success it reads data.total, decodes data.rows into a
 * MutableList of the subclass's element type, and copies any extra data fields named in moreKey
 * into a map passed alongside. NOT_CONTENT is reported as an empty page, and other statuses go to
 * onFail.
 */
package com.velnotro.parking.httplib.callback

import com.google.gson.GsonBuilder
import com.velnotro.parking.httplib.constant.TSErrorCode
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.callback.HttpCallback
import com.velnotro.parking.httplib.utils.ParameterizedTypeImpl
import com.velnotro.parking.httplib.utils.TSLogger
import java.lang.reflect.ParameterizedType
import org.json.JSONException
import org.json.JSONObject

/**
 * Http回调对列表分页数据处理。
 * 普通列表数据：[data.rows]JSON数据结构(List<T>)，[data.total]
 */
abstract class HttpPageDataCallback<T>(moreKey:List<String>? = null): HttpCallback {

    abstract fun onSuccess(action:IHttpAction,totalCount:Int, data:MutableList<T> , moreData:HashMap<String,Any>)

    private val gson = GsonBuilder().create()
    /**
     * Keys read from the data object besides total and rows. Null means no extras are collected.
     */
    private var moreKey: List<String>? = moreKey

    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            val json = if (data != null) JSONObject(data) else JSONObject()
            val status = json.optInt("status", TSErrorCode.FAIL.code)
            // A missing or non-object data field becomes an empty object, so total reads 0 and
            // rows is null.
            val rootData = json.optJSONObject("data")?:JSONObject()
            val message = json.optString("message")
            val moreData = HashMap<String,Any>()
            if (status == TSErrorCode.SUCCESS.code) {
                val total = rootData.optInt("total", 0)
                val genericData = rootData.optString("rows").takeIf { it.isNotEmpty() && it != "null" }
                // The element type comes from the direct generic superclass and must be a plain
                // class. A parameterized element type fails the cast with a ClassCastException,
                // which this catch does not handle.
                val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
                val clazz = type as Class<T>
                // Missing rows make Gson return null, which is replaced by an empty list, so
                // onSuccess never receives null here.
                val list = gson.fromJson<MutableList<T>>(genericData, ParameterizedTypeImpl(clazz)) ?: ArrayList<T>()
                moreKey?.forEach {key->
                    val obj = rootData.opt(key)
                    // Absent keys are skipped. An explicit JSON null is stored as JSONObject.NULL,
                    // since opt returns that object.
                    obj?.let { moreData[key] = it }
                }
                onSuccess(action,total, list, moreData)
            } else if (status == TSErrorCode.NOT_CONTENT.code) {
                // An empty page: total 0, an empty list, and no extras even when moreKey is set.
                onSuccess(action,0, ArrayList<T>(),moreData)
            }else {
                onFail(action, message, status)
            }
        } catch (e: JSONException) {
            TSLogger.e("$e")
            onFail(action, "$e", TSErrorCode.EXCEPTION.code)
        }
    }
}
