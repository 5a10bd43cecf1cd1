/*
 * Connects a single HTTP request to one LiveData and closes the loading dialog in either outcome.
 */
package com.velnotro.parking.base

import androidx.lifecycle.MutableLiveData

import com.velnotro.parking.base.utils.CloudErrorDes
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.https.action.IHttpAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Http结果回调
 * 重写相应方法， 结果回调到 LiveData 中
 * 1. 成功后 onSuccess (数据)
 * 2. 失败后 onFail (code/tip)
 * */
open class HttpUICallback<T>(private val liveData: MutableLiveData<T>? = null) : HttpFormatCallback<T>() {

    override fun onSuccess(action: IHttpAction, data: T?) {
        // The data may be null, so observers cannot tell a null success from a failure.
        liveData?.postValue(data)
        DialogUtil.dismissLoading()
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        GlobalScope.launch(Dispatchers.IO) {
            // Null is posted on failure, so observers see null.
            liveData?.postValue(null)
            DialogUtil.dismissLoading()
            CloudErrorDes.showErrorDes(code, message)
        }
    }
}
