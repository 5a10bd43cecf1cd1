/*
 * Follows the same paged-query pattern as the device log model, but for parking records.
 * getDeviceParkingRecordList turns optional millisecond bounds into full-day text bounds and calls
 * ParkingLotInspection. The callback routes the page to deviceParkingRecordLiveData, or the (code,
 * message) pair to the error stream. Only the read-only LiveData views are public.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.BasePageResponse
import com.velnotro.parking.httplib.entity.DeviceParkingRecordEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import java.text.SimpleDateFormat
import java.util.Locale

class DeviceParkingRecordViewModel : BaseViewModel() {
    private val _deviceParkingRecordLiveData =
        MutableLiveData<BasePageResponse<DeviceParkingRecordEntity>>()
    val deviceParkingRecordLiveData: LiveData<BasePageResponse<DeviceParkingRecordEntity>> =
        _deviceParkingRecordLiveData

    /**
     * Holds the error code first and the message second; the message may be null.
     */
    private val _deviceParkingRecordErrorLiveData = MutableLiveData<Pair<Int, String?>>()
    val deviceParkingRecordErrorLiveData: LiveData<Pair<Int, String?>> =
        _deviceParkingRecordErrorLiveData

    /**
     * pageNumber and pageSize are passed through unchanged, with no range check here.
     */
    fun getDeviceParkingRecordList(
        deviceId: String,
        startTime: Long,
        endTime: Long,
        pageNumber: Int,
        pageSize: Int
    ) {
        val dateFormate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // A value of -1 for either bound drops it as null. Otherwise start becomes 00:00:00 and
        // end 23:59:59 of their days, so picking the same day for both queries that full day.
        val start = if (startTime == -1L) null else "${dateFormate.format(startTime)} 00:00:00"
        val end = if (endTime == -1L) null else "${dateFormate.format(endTime)} 23:59:59"

        ParkingLotInspection.getInstance().getDeviceParkingRecordList(
            deviceId, start, end, pageNumber, pageSize,
            object : HttpFormatCallback<BasePageResponse<DeviceParkingRecordEntity>>() {
                override fun onSuccess(
                    action: IHttpAction,
                    data: BasePageResponse<DeviceParkingRecordEntity>?
                ) {
                    // postValue is used because the callback thread is not guaranteed to be main.
                    // If several values are posted before the main thread runs, observers receive
                    // only the last.
                    _deviceParkingRecordLiveData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    _deviceParkingRecordErrorLiveData.postValue(Pair(code, message))
                }
            })
    }
}
