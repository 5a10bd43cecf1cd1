/*
 * Holds the message-list query and its read actions. The fragment sets parkingLotName, startTime,
 * endTime and messageType, then calls loadListData. Every page request sends all four current
 * values, so the filters stay in force across pages until they are changed. The read and read-all
 * requests each hand their own LiveData to the callback, and the fragment observes those to
 * reload.
 */
package com.velnotro.parking.message.lib.vm

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.MessageEntity

class MessageListVM : BaseListViewModel<MessageEntity>() {

    val setReadSuccessLiveData = MutableLiveData<JsonObject>()
    val setAllReadSuccessLiveData = MutableLiveData<JsonObject>()
    var parkingLotName: String? = null
    var startTime: String? = null
    var endTime: String? = null
    var messageType: Int? = null
    override fun loadListData(pageIndex: Int) {
        // The base class runs first with the same page index, before the request goes out.
        super.loadListData(pageIndex)
        ParkingLotInspection.getInstance()
            .getMessageList(
                parkingLotName,
                startTime,
                endTime,
                messageType,
                pageIndex, pageSize, object : HttpPageUICallback<MessageEntity>(
                    listData,
                    loadDefeat, dataTotal
                ) {

                }
            )
    }


    fun setMessageRead(id: String) {
        ParkingLotInspection.getInstance().setMessageRead(id, object :
            HttpUICallback<JsonObject>(setReadSuccessLiveData) {})
    }

    fun onKeyReadAll() {
        // Only read-all turns on loading; marking a single message read does not.
        showLoading(true)
        ParkingLotInspection.getInstance().onKeyReadAll(object :
            HttpUICallback<JsonObject>(setAllReadSuccessLiveData) {})
    }
}
