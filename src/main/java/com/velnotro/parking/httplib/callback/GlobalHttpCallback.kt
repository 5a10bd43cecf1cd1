/*
 * Sits between the HTTP layer and each action's own callback: it reads the status of every raw
 * response and then forwards the data, parks the action for a token refresh, or logs the user out.
 * A session timeout on a normal call puts the action in mActionMap and calls
 * TSmartCore.tokenRefresh. When the refresh call succeeds, the parked actions get the new token
 * and are resubmitted; when it fails, they are failed or the user is kicked. mRetryCount limits
 * refreshes per action across resubmissions. After release, results are dropped without reaching
 * any action's callback.
 */
package com.velnotro.parking.httplib.callback

import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.constant.TSErrorCode
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.https.callback.HttpCallback
import com.velnotro.parking.httplib.utils.TSLogger
import org.json.JSONException
import org.json.JSONObject

/**
 * 全局HTTP回调
 * 格式化解析原始data，并进行全局[TSErrorCode]的业务处理
 */
class GlobalHttpCallback: HttpCallback {

    /**
     * Actions waiting for a token refresh; each is resubmitted after a successful refresh.
     */
    private val mActionMap = mutableMapOf<IHttpAction,Int>()

    /**
     * Session-timeout retry counts per action, kept across token refreshes until the action completes.
     */
    private val mRetryCount = mutableMapOf<IHttpAction,Int>()

    /**
     * Only release sets this to false, and nothing sets it back, so onFail and onFormatData stop
     * forwarding for good.
     */
    private var init = true

    private fun doFormatCallback(action:IHttpAction,data:String?) {
        action.getCallback()?.onFormatData(action, data)
    }

    override fun onFail(action:IHttpAction,message: String?, code: Int) {
        if(!init) {
            mActionMap.clear()
            return
        }
        // The count is dropped so that a later submission of the same action object starts from
        // zero.
        mRetryCount.remove(action)
        // A failed refresh call fails every parked action with the same message and code before
        // its own callback hears of it.
        if(isRefreshCall(action)) {
            failCacheActions(message, code)
        }
        action.getCallback()?.onFail(action, message, code)
    }

    /**
     * A transport failure sets no response url, so the builder's url is read then, with the
     * leading slash that url() drops put back.
     */
    private fun isRefreshCall(action: IHttpAction): Boolean {
        return (action.getUrl() ?: "/" + action.getActionBuilder()?.url()).contains("/appUser/refreshToken")
    }

    private fun failCacheActions(message: String?, code: Int) {
        // The keys are copied and the map cleared first, so the loop does not depend on anything
        // the callbacks do to mActionMap.
        val actions = mActionMap.keys.toList()
        mActionMap.clear()
        for (cached in actions) {
            mRetryCount.remove(cached)
            cached.getCallback()?.onFail(cached, message, code)
        }
    }

    override fun onFormatData(action: IHttpAction, data: String?) {
        try {
            if(init) {
                // Null data parses as an empty object, so status falls back to the code of
                // TSErrorCode.FAIL and message is empty.
                val json = if (data != null) JSONObject(data) else JSONObject()
                val status = json.optInt("status", TSErrorCode.FAIL.code)
                val message = json.optString("message")
                if (status == TSErrorCode.SUCCESS.code) {
                    mRetryCount.remove(action)
                    doFormatCallback(action, data)

                    if(isRefreshCall(action)) {
                        //Token刷新成功，处理缓存Action
                        handleCacheActions()
                    }

                } else if (status == TSErrorCode.SESSION_TIME_OUT.code) {

                    if(isRefreshCall(action)) {
                        //Token刷新失败，下踢
                        doFormatCallback(action, data)
                        doKick(message, status)
                    }else {
                        // Worked example: the first timeout finds no count, stores 1 and asks for
                        // a refresh. The second computes 1+1=2, stores 2 and refreshes again. The
                        // third computes 2+1=3, which is not below 3, so the data is forwarded and
                        // the user is kicked. While parked, the action's callback gets nothing.
                        var time = mRetryCount[action]
                        if((time?:0) + 1 < 3) {
                            time = (time?:0) + 1
                            mRetryCount[action] = time
                            mActionMap[action] = time
                            TSmartCore.instance.tokenRefresh()
                        }else {
                            doFormatCallback(action, data)
                            doKick(message, status)
                        }
                    }
                } else if (status == TSErrorCode.ACCOUNT_KICK.code || status == TSErrorCode.ACCOUNT_CANCELLATION.code) {
                    // Kicked or cancelled accounts see their data forwarded first, and then the
                    // session is ended.
                    doFormatCallback(action, data)
                    doKick(message, status)
                }else {
                    // Any other status ends the action. Its count is dropped, and if it was the
                    // refresh call, the parked actions fail with this status.
                    mRetryCount.remove(action)
                    if(isRefreshCall(action)) {
                        failCacheActions(message, status)
                    }
                    doFormatCallback(action, data)
                }
            }else {
                // onFail also sees init false, so it returns without calling the action's
                // callback.
                onFail(action,
                    "SDK resource released.",
                    TSErrorCode.EXCEPTION.code
                )
            }
        } catch (e: JSONException) {
            TSLogger.e(e.toString())
            // A malformed body is reported as EXCEPTION through onFail. A bad refresh response
            // therefore also fails the parked actions.
            onFail(action, e.toString(), TSErrorCode.EXCEPTION.code)
        }
    }

    private fun handleCacheActions() {
        // Only headers exposed as a MutableMap get the new token; any other action is resubmitted
        // with its old Authorization. A null token is written as an empty string.
        for (entry in mActionMap) {
            (entry.key
                .getActionBuilder()?.heads() as? MutableMap<String, String>)?.set("Authorization", TSmartCore.instance.TSToken?.token?:"")
            entry.key.submit()
        }
        // Clearing empties the pending set; retry counts stay in mRetryCount for resubmitted actions.
        mActionMap.clear()
    }

    /**
     * Both maps are emptied, so parked actions are dropped without any callback. Then login info
     * is cleared and kick observers get the message and code.
     */
    private fun doKick(message: String?,code:Int) {
        mActionMap.clear()
        mRetryCount.clear()
        TSmartCore.instance.clearLoginInfo()
        TSmartCore.instance.notifyKickObserver(message,code)
    }

    /**
     * Stops all processing. Responses arriving afterwards reach no callback.
     */
    fun release() {
        init = false
        mActionMap.clear()
        mRetryCount.clear()
    }
}
