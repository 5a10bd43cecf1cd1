/*
 * Loads one page of a device's log records for a date range and exposes the result and any failure
 * as two separate LiveData streams. getDeviceLogList turns millisecond bounds into day-aligned
 * text and passes them to the shared ParkingLotInspection client. Its callback then posts either
 * the page or a (code, message) pair.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.BasePageResponse
import com.velnotro.parking.httplib.entity.DeviceLogEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import java.text.SimpleDateFormat
import java.util.Locale

class DeviceLogRecordViewModel : BaseViewModel() {
    private val _deviceLogLiveData = MutableLiveData<BasePageResponse<DeviceLogEntity>>()
    val deviceLogLiveData: LiveData<BasePageResponse<DeviceLogEntity>> = _deviceLogLiveData

    private val _deviceLogErrorLiveData = MutableLiveData<Pair<Int, String?>>()
    val deviceLogErrorLiveData: LiveData<Pair<Int, String?>> = _deviceLogErrorLiveData

    /**
     * 查询设备日志列表
     */
    fun getDeviceLogList(
        deviceId: String,
        startTime: Long,
        endTime: Long,
        pageNumber: Int,
        pageSize: Int
    ) {
        // A new formatter is built on each call with the device's default locale and time zone, so
        // the phone's settings decide which day each millisecond bound falls on.
        val dateFormate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // -1 means no bound and is sent as null. Otherwise the start is widened to midnight and
        // the end, on the next line, to 23:59:59, so equal start and end values cover that whole
        // day.
        val start = if (startTime == -1L) null else "${dateFormate.format(startTime)} 00:00:00"
        val end = if (endTime == -1L) null else "${dateFormate.format(endTime)} 23:59:59"

        ParkingLotInspection.getInstance().getDeviceLogList(
            deviceId, start, end, pageNumber, pageSize,
            object : HttpFormatCallback<BasePageResponse<DeviceLogEntity>>() {
                override fun onSuccess(
                    action: IHttpAction,
                    data: BasePageResponse<DeviceLogEntity>?
                ) {
                    _deviceLogLiveData.postValue(data)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    _deviceLogErrorLiveData.postValue(Pair(code, message))
                }
            }
        )
    }
}
