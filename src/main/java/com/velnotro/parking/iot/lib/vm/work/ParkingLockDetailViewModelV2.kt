/*
 * Backs a parking-lock detail screen and hands every result to the UI through LiveData. It builds
 * a fixed action menu, loads the device detail and its point data through ParkingLotInspection,
 * writes attributes to the device, connects over BLE and closes parking orders. State is shared
 * between calls: getParkingLockDetail sets mDeviceId, which updateAttribute and bleConnect read.
 * bleConnect sets isConnectBle, which decides whether updateAttribute sends anything. A successful
 * write patches the point data loaded earlier by getParkingLockPointData.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.soldaren.blelib.ble.ECBLE
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.itv.TBAttribute
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.entity.ButtonEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParkingLockDetailViewModelV2 : BaseViewModel() {

    /**
     * lateinit, so reading it before getParkingLockDetail has run throws
     * UninitializedPropertyAccessException in updateAttribute and bleConnect.
     */
    private lateinit var mDeviceId: String

    /**
     * Element type allows null entries, though createLockMenuData adds none.
     */
    private val _lockMenuLiveData = MutableLiveData<MutableList<ButtonEntity?>>()
    val lockMenuLiveData: LiveData<MutableList<ButtonEntity?>> = _lockMenuLiveData

    private val _detailLiveData = MutableLiveData<ParkingLockDetailEntity>()
    val detailLiveData: LiveData<ParkingLockDetailEntity> = _detailLiveData

    private val _pointDataLiveData = MutableLiveData<List<PointDataEntity>>()
    val pointDataLiveData: LiveData<List<PointDataEntity>> = _pointDataLiveData

    /**
     * First is success; second is the failure message, or null on success.
     */
    private val _closeOrderLiveData = MutableLiveData<Pair<Boolean, String?>>()
    val closeOrderLiveData: LiveData<Pair<Boolean, String?>> = _closeOrderLiveData

    /**
     * true only after the server accepts an attribute write; false on failure or while BLE is
     * connected.
     */
    private val _lockOptionResultLiveData = MutableLiveData<Boolean>()
    val lockOptionResultLiveData: LiveData<Boolean> = _lockOptionResultLiveData

    /**
     * Stays false until a bleConnect callback reports true, and the callback can also turn it back
     * to false.
     */
    private var isConnectBle: Boolean = false

    fun getLockAttributeMenuData() {
        // postValue lets callers run this off the main thread; observers get the latest list once
        // the main thread picks it up.
        _lockMenuLiveData.postValue(createLockMenuData())
    }

    /**
     * Builds a new list of 17 buttons on each call, one per ResourceEnum action, in the order the
     * menu shows them.
     */
    private fun createLockMenuData(): MutableList<ButtonEntity?> {
        val list = arrayListOf<ButtonEntity?>(
            ButtonEntity(
                ResourceEnum.INSPECTION_TAKE_PIC.value,
                R.string.work_inspection_take_pic,
                R.drawable.work_details_device_icon_camera
            ),
            ButtonEntity(
                ResourceEnum.DEVICE_PARAM.value,
                R.string.work_device_param,
                R.drawable.work_details_device_icon_parameter
            ),
            ButtonEntity(
                ResourceEnum.DEVICE_UP_BOARD.value,
                R.string.work_device_up_board,
                R.drawable.work_details_device_icon_up
            ),
            ButtonEntity(
                ResourceEnum.DEVICE_DOWN_BOARD.value,
                R.string.work_device_down_board,
                R.drawable.work_details_device_icon_down
            ),
            ButtonEntity(
                ResourceEnum.BILL_UP_BOARD.value,
                R.string.work_bill_up_board,
                R.drawable.work_details_device_icon_carup
            ),
            ButtonEntity(
                ResourceEnum.BILL_UP_AGAIN_BOARD.value,
                R.string.work_bill_up_again_board,
                R.drawable.work_details_device_icon_reup
            ),
            ButtonEntity(
                ResourceEnum.DEVICE_RESET.value,
                R.string.device_device_reset,
                R.drawable.work_details_device_icon_restoration
            ),
            ButtonEntity(
                ResourceEnum.MANAGE_QRCODE.value,
                R.string.work_exchange_qrcode,
                R.drawable.work_details_device_icon_qrcode
            ),
            ButtonEntity(
                ResourceEnum.ILLEGAL_TAKE_PIC.value,
                R.string.work_illegal_take_pic,
                R.drawable.work_details_device_icon_video
            ),
            ButtonEntity(
                ResourceEnum.CLOSE_ORDER.value,
                R.string.work_device_close_order,
                R.drawable.work_details_device_icon_close_order
            ),
            ButtonEntity(
                ResourceEnum.PARKING_SPACE_LOG.value,
                R.string.work_device_log,
                R.drawable.work_details_device_icon_log2
            ),
            ButtonEntity(
                ResourceEnum.PARKING_RECORD.value,
                R.string.work_parking_record,
                R.drawable.work_details_device_icon_parking_record
            ),
            ButtonEntity(
                ResourceEnum.UPDATE_ARGS.value,
                R.string.work_device_update_args,
                R.drawable.work_details_device_icon_update_args
            ),
            ButtonEntity(
                ResourceEnum.ANGLE_CALIBRATION.value,
                R.string.work_device_angle_calibration,
                R.drawable.work_details_device_icon_angle_calibration
            ),
            ButtonEntity(
                ResourceEnum.FAULT_REPORT.value,
                R.string.work_fault_report,
                R.drawable.work_details_device_icon_fault_report
            ),
            ButtonEntity(
                ResourceEnum.RESTART.value,
                R.string.work_device_restart,
                R.drawable.workd_details_device_icon_restart
            ),
            ButtonEntity(
                ResourceEnum.RECONNECT_SERVICE.value,
                R.string.work_device_reconnect_service,
                R.drawable.work_details_device_reconnect
            )
        )
        TSmartCore.getInstance().currentResourceList
        return list
    }


    fun updateAttribute(isOnline: Int?, attributes: List<TBAttribute>) {
        // An empty list returns before any post, so lockOptionResultLiveData gets no value at all
        // for that call.
        if (attributes.isEmpty()) return
        // Attributes are pushed through the server only when no BLE connection is up
        if (!isConnectBle) {
            ParkingLotInspection.getInstance().sendPointDataToDevice(mDeviceId,attributes, object :
                HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    // The result is posted before the local point list is patched, so an observer
                    // reacting to true may still read the old values for a moment.
                    _lockOptionResultLiveData.postValue(true)
                    updateLocalNewAttribute(attributes)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    _lockOptionResultLiveData.postValue(false)
                }
            })
        } else {
            _lockOptionResultLiveData.postValue(false)
        }
    }

    /**
     * Edits the PointDataEntity objects already held by the LiveData in place, then reposts the
     * same list so observers are notified. Example: an attribute with i = 3 and v = 1 sets value
     * to "1" on every entity whose pointIndex is 3. If two attributes share an index, the later
     * one wins.
     */
    private fun updateLocalNewAttribute(attribute: List<TBAttribute>? = null) {
        // Nothing to patch if point data has not loaded yet, and nothing is posted.
        val list = _pointDataLiveData.value ?: return
        attribute?.forEach { attr ->
            list.forEach { entity ->
                if (entity.pointIndex == attr.i) entity.value = "${attr.v}"
            }
        }
        _pointDataLiveData.postValue(list)
    }

    fun getParkingLockDetail(id: String) {
        // Must run before updateAttribute or bleConnect, because this is the only place mDeviceId
        // is assigned.
        mDeviceId = id
        ParkingLotInspection.getInstance()
            .getDeviceDetails(id, object : HttpUICallback<ParkingLockDetailEntity>(_detailLiveData) {})
    }

    fun getParkingLockPointData(deviceId: String) {
        // The request runs inside a coroutine on the IO dispatcher, but its result still arrives
        // through the callback bound to _pointDataLiveData.
        viewModelScope.launch(Dispatchers.IO) {
            ParkingLotInspection.getInstance()
                .getDevicePointData(deviceId, object : HttpUICallback<List<PointDataEntity>>(_pointDataLiveData) {})
        }
    }

    /**
     * Connects to the device stored in mDeviceId, so getParkingLockDetail must have been called
     * first. The loading dialog stays up until the connect callback fires.
     */
    fun bleConnect(context: Context) {
        DialogUtil.showLoading(context, "设备连接中")
        // Only the first callback argument is kept; once it is true, updateAttribute stops sending
        // over HTTP and posts false.
        ECBLE.easyConnect(context, mDeviceId) { s, s1 ->
            isConnectBle = s
            // Dismissed whatever the outcome, since the callback runs for both true and false.
            DialogUtil.dismissLoading()
        }
    }

    fun closeParkingOrder(deviceId: String) {
        // tsUser may be null; the request then goes out with an empty user id rather than being
        // skipped.
        val userId = TSmartCore.getInstance().tsUser
        ParkingLotInspection.getInstance()
            .closeParkingOrder(deviceId, userId?.userId ?: "", object : HttpUICallback<JsonObject>() {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    // Success and failure both post a value, so an observer gets exactly one
                    // result per successful request callback.
                    _closeOrderLiveData.postValue(Pair(true, null))
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    // The server's message is passed on unchanged and may be null.
                    _closeOrderLiveData.postValue(Pair(false, message))
                }
            })
    }
}
