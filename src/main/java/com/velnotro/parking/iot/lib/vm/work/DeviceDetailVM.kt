/*
 * Keeps a device detail screen supplied with data while it is shown. init stores the device id,
 * registers a BLE receive listener and starts a background thread. Every five seconds that thread
 * calls getDeviceAttribute when BleManager reports a connection, and otherwise requests the
 * device's point data over HTTP and posts it to pointDataLiveData. release clears the loop flag,
 * interrupts the thread and removes the listener, so each init should be paired with a release.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.soldaren.blelib.BleDeviceManager
import com.soldaren.blelib.BlePackage
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.itv.TBAttribute

class DeviceDetailVM :BaseViewModel(){

    /**
     * Loop condition for CheckThread, set true in init and false in release.
     */
    private var isRun = false

    //页面数据
    val detailLiveData = MutableLiveData<ParkingLockDetailEntity>()

    val sendAttributeResultLiveData = MutableLiveData<Boolean?>()
    val btConnectStatus = MutableLiveData<Int?>()
    val selfCheckStartLiveData = MutableLiveData<Boolean?>()
    private var deviceId = ""

    val STATE_CONNECTING = 0x00000001 // 正在连接
    val STATE_CONNECTED = 0x00000002 // 连接成功
    val STATE_DISCONNECT = 0x00000003 // 断开连接

    val tbAttributeLiveData = MutableLiveData<List<TBAttribute>>()
    val pointDataLiveData = MutableLiveData<List<PointDataEntity>>()

    /**
     * A Thread can be started only once, so init creates a new one once this one has started.
     */
    private var checkThread = CheckThread()

    /**
     * Each received package only has its cmd logged.
     */
    private val blePackageCallback: ReceiveDeviceDataListener = object : ReceiveDeviceDataListener {
        override fun onDataReceive(blePackage: BlePackage) {
            Log.i("GetAttributeLog", "blePackage.cmd == " + blePackage.cmd)
            blePackage.cmd
        }
    }

    fun init(deviceId: String) {
        this.deviceId = deviceId
        BleDeviceManager.getInstance().registerReceiveDeviceDataListener(blePackageCallback)
        if (BleManager.instance().isConnected) {
            getDeviceAttribute()
        }
        isRun = true
        // A thread that has started cannot be started again, so the old one is interrupted and
        // replaced. Its loop also ends because its identity check against checkThread then fails.
        if (checkThread.state != Thread.State.NEW) {
            checkThread.interrupt()
            checkThread = CheckThread()
        }
        checkThread.start()
    }


    fun release() {
        isRun = false
        // The interrupt wakes the thread from sleep, and the loop then exits because isRun is
        // false.
        checkThread.interrupt()
        BleDeviceManager.getInstance().unregisterReceiveDeviceDataListener(blePackageCallback)
    }

    fun getDeviceAttribute() {
        Log.i("GetAttributeLog", "get getDeviceAttribute")
    }

    // 开始自检
    fun startSelfCheck(isOnline: Int?) {
        // Builds a single byte attribute with key 10 and value 1 and hands it to updateAttribute.
        updateAttribute(isOnline, listOf(TBAttribute.newByteAttribute(10, 0x01.toShort())))
    }

    fun updateAttribute(isOnline: Int?, attributes: List<TBAttribute>) {
    }

    inner class CheckThread : Thread() {
        override fun run() {
            // Stops when release clears isRun or when init has swapped in a newer thread, so at
            // most one loop keeps polling.
            while (isRun && this === checkThread) {
                try {
                    Log.i("GetAttributeLog", "检查属性")
                    if (BleManager.instance().isConnected) {
                        getDeviceAttribute()
                    } else {

                        // Without a BLE link, the point data is fetched from the server for the
                        // stored deviceId.
                        ParkingLotInspection.getInstance().getDevicePointData(deviceId,object :HttpUICallback<List<PointDataEntity>>(pointDataLiveData){
                            override fun onSuccess(
                                action: IHttpAction,
                                data: List<PointDataEntity>?
                            ) {
                                // postValue is used because the thread this callback runs on is
                                // not fixed here.
                                pointDataLiveData.postValue(data)
                            }

                            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                            }

                        })
                    }
                    // Sets the polling period to 5000 ms; an interrupt during this wait jumps to
                    // the catch.
                    sleep(5000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }
}
