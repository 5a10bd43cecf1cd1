/*
 * Wraps two parking-space QR code requests: fetching a code, and swapping a device's old code for
 * a new one. Each shows the loading indicator first and leaves the response to an HttpUICallback
 * bound to its public MutableLiveData.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection

class ExchangeQRCodeVM : BaseViewModel() {
    val qrCodeLiveData = MutableLiveData<JsonObject>()
    val exchangeQRCodeLiveData = MutableLiveData<JsonObject>()

    /**
     * 获取二维码
     * @param parkingLotId 停车场ID
     * @param parkingSpaceNum 停车位编号
     * @param qrCode 停车位二维码
     */
    fun funGetQrcode(parkingLotId: String, parkingSpaceNum: String? = null, qrCode: String? = null) {
        showLoading(true)
        // The client takes the QR code before the space number, the reverse of this method's
        // parameter order.
        ParkingLotInspection
            .getInstance()
            .getDeviceQRCode(parkingLotId, qrCode, parkingSpaceNum,
                object : HttpUICallback<JsonObject>(qrCodeLiveData) {}
            )
    }

    /**
     * 二维码替换接口
     * @param deviceId 设备ID
     * @param oldQRCode 旧二维码
     * @param newQRCode 新二维码
     */
    fun exchangeQRCode(deviceId: String, oldQRCode: String, newQRCode: String) {
        showLoading(true)
        // The new code is passed before the old one here; keep that order when editing.
        ParkingLotInspection
            .getInstance()
            .exchangeQRCode(
                deviceId, newQRCode, oldQRCode,
                object : HttpUICallback<JsonObject>(exchangeQRCodeLiveData) {}
            )
    }
}
