/*
 * Backs a parking-lock detail screen: it loads the device's details over HTTP, polls its point
 * data, and sends attribute updates either over BLE or through the server. getParkingLockDetail
 * should run first, because it stores the device id that polling and server-side updates use.
 * initBleOption formats the MAC and then, once per instance, registers a Bluetooth on/off receiver
 * and starts a background thread. Every five seconds that thread checks the BLE link and, when it
 * is not connected, fetches point data into pointDataLiveData. releaseBle unregisters the receiver
 * and stops the thread.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.soldaren.blelib.BlePackageUtil
import com.soldaren.blelib.base.BleData
import com.soldaren.blelib.base.BleManager
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.ITVTools
import com.velnotro.parking.base.utils.NumberUtil
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.itv.TBAttribute

class ParkingLockDetailVM : BaseViewModel() {
    /**
     * 设备相关信息
     */
    val detailLiveData = MutableLiveData<ParkingLockDetailEntity>()
    val sendAttributeResultLiveData = MutableLiveData<Boolean>()
    private var deviceId = ""
    private var mac = ""

    fun getParkingLockDetail(id: String) {
        // Stored for later calls; until this runs, deviceId is empty and the polling and relay
        // requests use an empty id.
        deviceId = id
        ParkingLotInspection.getInstance()
            .getDeviceDetails(id, object : HttpUICallback<ParkingLockDetailEntity>(detailLiveData) {})
    }

    // 连接状态标记
    val btConnectStatus = MutableLiveData<Int>()
    /**
     * Values meant for btConnectStatus; of these, only STATE_DISCONNECT is posted in this class,
     * by overtimeHandler.
     */
    val STATE_CONNECTING = 1 // 连接中
    val STATE_CONNECTED = 2 // 已连接
    val STATE_DISCONNECT = 3 // 连接已断开
    private var bluetoothReceiverRegistered = false

    private val connectOvertimeLimit = 15000L

    private var isInited = false
    @Volatile
    private var isRun = false
    val tbAttributeLiveData = MutableLiveData<List<TBAttribute>>()
    val pointDataLiveData = MutableLiveData<List<PointDataEntity>>()
    private var bluetoothEnable = false

    /**
     * Used only by sendAuthor, where its hex form supplies the first eight characters of the key.
     */
    private val productCode = 100624

    /**
     * 注意,初始化蓝牙,请先获取所需的运行时权限，并查看，网络是否可用，蓝牙是否打开
     */
    fun initBleOption(context: Context, mac: String) {

        Log.i("MacLog", "raw mac == $mac")
        // 每两个字符之间插入冒号
        this.mac = mac.replace("(..)(?!$)".toRegex(), "$0:")
        Log.i("MacLog", "mac == ${this.mac}")
        // The MAC is updated on every call, but the receiver and thread are set up only on the
        // first call, since a Thread can be started once and a second start throws
        // IllegalThreadStateException.
        if (isInited) {
            return
        }

        val filter = IntentFilter()
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver, filter)
        bluetoothReceiverRegistered = true

        //검사하는 스레드 한개 만들어서 불러보기
        // 开启线程读取属性
        isRun = true
        checkThread.start()
        isInited = true
    }

    fun releaseBle(context: Context) {
        // Drops any pending message with what 1, so overtimeHandler does not post a disconnect
        // after release.
        overtimeHandler.removeMessages(1)
        // The flag keeps unregisterReceiver from running twice, which would throw
        // IllegalArgumentException.
        if (bluetoothReceiverRegistered) {
            bluetoothReceiverRegistered = false
            context.unregisterReceiver(bluetoothReceiver)
        }
        // isRun is cleared before the interrupt, so when the interrupt breaks the thread out of
        // sleep and the exception is caught, the while check sees false and the loop ends.
        isRun = false
        checkThread.interrupt()
    }

    /**
     * 上报属性
     * 结果通过 sendAttributeResultLiveData 通知：true为已发送，false未发送
     */
    fun updateAttribute(isOnline: Int?, attributes: List<TBAttribute>) {

        Log.i("ControlLog", "22 发送属性 $attributes")
        // An empty list returns without posting, so observers get no result for it.
        if (attributes.isEmpty()) return
        // When connected, the attributes are packed under command 131 and written to the write
        // characteristic; true here means the data was handed to BleManager, not that the device
        // acknowledged it.
        if (BleManager.instance().isConnected) {
            val bleData = BleData()
            bleData.uuidServices = BlePackageUtil.getUUID_SERVICE()
            bleData.uuidCharacteristic = BlePackageUtil.getUUID_WRITE()
            bleData.data =
                BlePackageUtil.getInstance().onPacking(131, ITVTools.parseByteArray(attributes))

            BleManager.instance().send(bleData)

            sendAttributeResultLiveData.postValue(true)
        } else {
            // When there is no BLE link and the device is offline (null or 0), nothing is sent;
            // otherwise the server relays the attributes and the HTTP outcome decides the posted
            // result.
            if (null == isOnline || 0 == isOnline) {
                sendAttributeResultLiveData.postValue(false)
                return
            }
            ParkingLotInspection.getInstance().sendPointDataToDevice(deviceId, attributes,
                object : HttpUICallback<JsonObject>() {
                    override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                        sendAttributeResultLiveData.postValue(true)
                    }

                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        sendAttributeResultLiveData.postValue(false)
                    }
                })

        }

    }

    /**
     * 构造一条 鉴权
     */
    private fun sendAuthor() {
        val pidHex = productCode.toString(16)
        // Prefixing eight zeros and keeping the last eight chars pads short values, e.g. hex
        // "abc12" becomes "000abc12"; a longer value would keep only its last eight digits.
        val pidString =
            ("00000000$pidHex").takeLast(8) // 小于8位的则需要在前面补零
        val macString = mac.replace(":", "").lowercase()
        val keyWordString = pidString + macString
        // Eight PID hex digits plus twelve MAC hex digits give 20 characters, which
        // NumberUtil.str2hexbyte turns into bytes before the MD5 hash.
        val keyWord: ByteArray = NumberUtil.str2hexbyte(keyWordString)
        val authorContent = BaseUtil.encryptMD5(keyWord)
        Log.i("GetAttributeLog", "发送鉴权 $mac")

    }

    fun getDeviceAttribute() {
    }

    fun bleConnect() {
        //No Need
    }

    fun disconnect() {
    }

    private val checkThread = CheckThread()

    private inner class CheckThread : Thread() {
        override fun run() {
            while (isRun) {
                try {
                    Log.i("GetAttributeLog", "检查属性")
                    if (BleManager.instance().isConnected) {
                        getDeviceAttribute()
                    } else {
                        // Without a BLE link, point data for deviceId is fetched from the server;
                        // failures are ignored and the next pass tries again.
                        ParkingLotInspection.getInstance().getDevicePointData(
                            deviceId, object : HttpUICallback<List<PointDataEntity>>(pointDataLiveData) {
                                override fun onSuccess(
                                    action: IHttpAction,
                                    data: List<PointDataEntity>?
                                ) {
                                    pointDataLiveData.postValue(data)
                                }

                                override fun onFail(action: IHttpAction, message: String?, code: Int) {

                                }
                            })
                    }
                    // Sleeps five seconds between checks; an interrupt during the sleep is caught,
                    // so the loop goes back to check isRun.
                    sleep(5 * 1000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Handles every message alike, whatever its what value: it reports STATE_DISCONNECT and calls
     * bleConnect. The no-argument Handler binds to the Looper of the thread that creates this
     * ViewModel.
     */
    private val overtimeHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            btConnectStatus.postValue(STATE_DISCONNECT)
            bleConnect()
        }
    }

    private val bluetoothReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (null == intent) return
            if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0)
                // Only STATE_ON sets bluetoothEnable to true; turning on, turning off, off, and a
                // missing extra (default 0) all give false.
                bluetoothEnable = when (blueState) {
                    BluetoothAdapter.STATE_TURNING_ON -> {
                        false
                    }

                    BluetoothAdapter.STATE_ON -> {
                        true
                    }

                    BluetoothAdapter.STATE_OFF -> {
                        false
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        false
                    }

                    else -> false
                }
            }
        }
    }
}
