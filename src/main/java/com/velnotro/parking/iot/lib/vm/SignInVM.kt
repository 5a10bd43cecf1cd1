/*
 * Sends sign-in, sign-out, sign status, parking lot and track requests through the
 * ParkingLotInspection singleton and exposes their results as LiveData. Each request gets an
 * HttpUICallback built around the LiveData its result belongs to, so the UI only observes fields.
 * getParkingLot chains two calls: it first loads user info, then asks for the lot list only when
 * an operations center id is set. trackUpload passes no LiveData, so its result reaches no
 * observer.
 */
package com.velnotro.parking.iot.lib.vm

import android.util.Log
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
import com.velnotro.parking.httplib.entity.WorkTrackEntity
import com.velnotro.parking.httplib.https.action.IHttpAction

class SignInVM : BaseViewModel() {

    /**
     * Sign-in and sign-out are kept apart so observers can tell which action a response answers.
     */
    val signInResultLiveData: MutableLiveData<JsonObject> = MutableLiveData()
    val signOutResultLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    val signStatusLiveData: MutableLiveData<JsonObject> = MutableLiveData()

    /**
     * 获取签到状态
     */
    fun getSignStatus() {
        ParkingLotInspection.getInstance().getSignStatus(object : HttpUICallback<JsonObject>(signStatusLiveData){})
    }
    val parkingLotLivaData: MutableLiveData<List<ParkingLotEntity>> = MutableLiveData()

    /**
     * Refreshes user info before the lot request, which depends on the current operations center
     * id.
     */
    fun getParkingLot() {
        Log.i("SignInLog", "TSmartCore.instance.getCurrentOperationCenterId() ${TSmartCore.getInstance().currentOperationCenterId}")
        // The Result is not used, so any exception thrown while starting the user info request is
        // caught and discarded.
        kotlin.runCatching {
            TSmartUser.getInstance().getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
                override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                    // With a blank id no lot request is made and parkingLotLivaData keeps its old
                    // value.
                    if (TSmartCore.getInstance().currentOperationCenterId.isNotBlank()) {
                        ParkingLotInspection.getInstance().getParkingLotList(null,
                            callback = object : HttpUICallback<List<ParkingLotEntity>>(parkingLotLivaData) {})
                    }
                }

                // A user-info failure goes through the parking lot request's UI callback, so
                // observers of parkingLotLivaData get null and the error is shown.
                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    object : HttpUICallback<List<ParkingLotEntity>>(parkingLotLivaData) {}.onFail(action, message, code)
                }
            })
        }
    }

    /**
     * 1、代表签到，2、代表签退
     */
    fun signIn(parkingId: String, bean: WorkTrackEntity.TrackListBean) {
        // Passes type 1 for sign-in; signOut sends type 2 through this same request.
        ParkingLotInspection.getInstance().signIn(1, parkingId, bean, object : HttpUICallback<JsonObject>(signInResultLiveData) {})
    }

    fun signOut(parkingId: String, bean: WorkTrackEntity.TrackListBean) {
        ParkingLotInspection.getInstance().signIn(2, parkingId, bean, object : HttpUICallback<JsonObject>(signOutResultLiveData) {})
    }

    fun trackUpload(workId: String, bean: WorkTrackEntity.TrackListBean) {
        Log.i("LocationLog", "上报轨迹 $bean")
        // The callback is built without a LiveData, so the response is not exposed to the UI.
        ParkingLotInspection.getInstance().travelTrajectoryUpload(workId, bean,
            object : HttpUICallback<JsonObject>() {})
    }

}
