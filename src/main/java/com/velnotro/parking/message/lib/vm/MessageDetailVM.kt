/*
 * Loads one message's detail. getMessageDetail turns on loading and asks ParkingLotInspection for
 * the message by id, handing messageDetailLiveData to the callback; no code here writes that
 * LiveData directly.
 */
package com.velnotro.parking.message.lib.vm

import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.MessageDetailEntity

class MessageDetailVM : BaseViewModel() {

    val messageDetailLiveData = MutableLiveData<MessageDetailEntity>()

    fun getMessageDetail(messageId: String) {
        showLoading(true)
        ParkingLotInspection.getInstance().getMessageDetail(
            messageId,
            object : HttpUICallback<MessageDetailEntity>(messageDetailLiveData) {

            })
    }
}
