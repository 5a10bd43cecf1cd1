/*
 * Fetches point data for one device and publishes the list through pointDataLiveData. deviceId
 * must be assigned before getDevicePointData runs, or the lateinit access throws.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.https.action.IHttpAction

class DeviceParamVM : BaseViewModel() {
    lateinit var deviceId: String

    private val _pointDataLiveData = MutableLiveData<List<PointDataEntity>>()
    val pointDataLiveData: LiveData<List<PointDataEntity>> = _pointDataLiveData

    /**
     * 获取指定设备的点位数据
     */
    fun getDevicePointData() {
        ParkingLotInspection.getInstance().getDevicePointData(
            deviceId, object : HttpUICallback<List<PointDataEntity>>(_pointDataLiveData) {
                // Failures are ignored, so observers keep the last list and get no error signal.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                }

                override fun onSuccess(action: IHttpAction, data: List<PointDataEntity>?) {
                    // postValue is used because the callback may arrive off the main thread. A
                    // null body is posted as null.
                    _pointDataLiveData.postValue(data)
                }
            }
        )
    }
}
