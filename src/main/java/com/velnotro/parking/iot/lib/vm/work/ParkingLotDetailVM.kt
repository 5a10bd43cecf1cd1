/*
 * Shows one parking lot's details together with its paged parking-lock devices and a QR-code
 * device lookup. getParkingLotDetail stores the lot id before fetching, so it should run before
 * loadListData; until then parkingLotId is the empty string and page loads query with it. Details
 * land in parkingLotDetailLiveData, pages in the base list fields, and QR results in
 * qrCodeLiveData.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.httplib.entity.ParkingLotDetailEntity

class ParkingLotDetailVM : BaseListViewModel<ParkingLockEntity>() {

    val qrCodeLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val parkingLotDetailLiveData: MutableLiveData<ParkingLotDetailEntity> = MutableLiveData()


    private var parkingLotId = ""

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        ParkingLotInspection.getInstance().getDeviceList(parkingLotId, pageIndex, pageSize, object :
            HttpPageUICallback<ParkingLockEntity>(listData, loadDefeat, dataTotal) {
        })
    }

    /**
     * 获取停车场详情
     * @param parkingId 停车场ID
     */
    fun getParkingLotDetail(parkingId: String) {
        // Stored before the request so that later page loads and refreshes list devices of this
        // same lot.
        this.parkingLotId = parkingId
        showLoading(true)
        ParkingLotInspection.getInstance().getParkingLotDetails(parkingId, object :
            HttpUICallback<ParkingLotDetailEntity>(parkingLotDetailLiveData) {
        })
    }

    /**
     * 获取车位锁列表
     *
     * @param qrCode qrCode有值是根据qrCode查询，qrCode为空查询所有
     */
    fun funFindDevice(parkingLotId: String, qrCode: String? = null) {
        showLoading(true)
        // Uses the parameter rather than the stored parkingLotId.
        ParkingLotInspection.getInstance().getDeviceQRCode(parkingLotId, qrCode, null, object :
            HttpUICallback<JsonObject>(qrCodeLiveData) {})
    }
}
