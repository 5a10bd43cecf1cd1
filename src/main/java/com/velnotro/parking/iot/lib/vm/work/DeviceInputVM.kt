/*
 * Backs a device entry screen. It submits a device with its QR codes for a parking lot, and it
 * loads the parking lot list. Both results arrive through LiveData that HttpUICallback fills. When
 * TSmartCore holds no center info, user info is fetched first, and the list is requested only
 * after that succeeds.
 */
package com.velnotro.parking.iot.lib.vm.work

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction

class DeviceInputVM: BaseViewModel() {
    val enterResultLiveData = MutableLiveData<JsonObject>()
    val parkingLotLivaData = MutableLiveData<List<ParkingLotEntity>>()

    fun deviceEnter(parkId: String, parkingNumber: String?, deviceId: String, firstQrcode: String, secQrcode: String?, thirdQrcode: String?) {
        // Loading is switched on here, and this method never switches it off.
        showLoading(true)
        ParkingLotInspection.getInstance().deviceEntering(parkId, parkingNumber, deviceId, firstQrcode, secQrcode, thirdQrcode, object : HttpUICallback<JsonObject>(enterResultLiveData) {

        })
    }

    fun getParkingLot() {
        // With center info already present, the list is requested straight away.
        if (TSmartCore.getInstance().getCenterInfoList().isNotEmpty()) {
            ParkingLotInspection.getInstance().getParkingLotList(null, callback = object : HttpUICallback<List<ParkingLotEntity>>(
                parkingLotLivaData) {

            })
        } else {
            TSmartUser.getInstance().getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
                override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                    // The user info returned is not read. Success only triggers the same list
                    // request as the branch above.
                    ParkingLotInspection.getInstance().getParkingLotList(null, callback = object : HttpUICallback<List<ParkingLotEntity>>(
                        parkingLotLivaData) {

                    })
                }

                // On failure, no list is requested and the error goes through the UI callback.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    // A callback bound to parkingLotLivaData is created just so its onFail
                    // handling runs for the user info failure.
                    object : HttpUICallback<List<ParkingLotEntity>>(parkingLotLivaData) {
                    }.onFail(action, message, code)
                }
            })
        }
    }
}
