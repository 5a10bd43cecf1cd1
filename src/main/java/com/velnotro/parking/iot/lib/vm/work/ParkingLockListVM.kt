/*
 * Loads a paged list of parking-lock devices for one parking lot and looks up device data by QR
 * code. init must run before the first loadListData call, because parkingLotId is lateinit and
 * reading it unset throws. Pages go to the base class's listData, loadDefeat and dataTotal through
 * HttpPageUICallback, and QR lookups go to qrCodeLiveData.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.ParkingLockEntity

class ParkingLockListVM : BaseListViewModel<ParkingLockEntity>() {

    val qrCodeLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    private lateinit var parkingLotId: String

    fun init(parkingLotId: String) {
        this.parkingLotId = parkingLotId
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        ParkingLotInspection.getInstance().getDeviceList(parkingLotId, pageIndex, pageSize, object :
            HttpPageUICallback<ParkingLockEntity>(listData, loadDefeat, dataTotal) {
        })
    }


    /**
     * 获取车位锁列表
     *
     * @param qrCode qrCode有值是根据qrCode查询，qrCode为空查询所有
     */
    fun funFindDevice(parkingLotId: String, qrCode: String? = null) {
        showLoading(true)
        // The lot id comes from the parameter, not from the field set by init, so a lookup can
        // target a different lot than the list; the third argument is always null here.
        ParkingLotInspection.getInstance().getDeviceQRCode(parkingLotId, qrCode, null, object :
            HttpUICallback<JsonObject>(qrCodeLiveData) {})
    }
}
