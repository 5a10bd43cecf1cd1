/*
 * Connects a paged HTTP request to LiveData. A success posts the total count and then the page
 * list. A failure posts true to loadDefeat and shows an error description.
 */
package com.velnotro.parking.base

import androidx.lifecycle.MutableLiveData

import com.velnotro.parking.base.utils.CloudErrorDes
import com.velnotro.parking.httplib.callback.HttpPageDataCallback
import com.velnotro.parking.httplib.https.action.IHttpAction

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class HttpPageUICallback<T>(private val listData: MutableLiveData<List<T>>? = null,
                                 private val loadDefeat: MutableLiveData<Boolean>? = null,
                                 private val dataTotal: MutableLiveData<Int>? = null,
                                 moreKey: List<String>? = null) : HttpPageDataCallback<T>(moreKey) {

    /**
     * The moreData map is ignored here. postValue makes these calls valid from any thread.
     */
    override fun onSuccess(action: IHttpAction, totalCount: Int, data: MutableList<T>, moreData: HashMap<String, Any>) {
        dataTotal?.postValue(totalCount)
        listData?.postValue(data)
    }

    override fun onFail(action: IHttpAction, message: String?, code: Int) {
        // Runs on an IO coroutine. Any LiveData left null is skipped, but the error description is
        // still shown.
        GlobalScope.launch(Dispatchers.IO) {
            loadDefeat?.postValue(true)
            CloudErrorDes.showErrorDes(code, message)
        }
    }
}
