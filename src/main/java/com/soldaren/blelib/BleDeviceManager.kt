/*
 * Wraps the BleManager singleton as one app-facing entry point for a BLE device link. init routes
 * BleManager's connection, raw-data and scan callbacks into three listener lists kept here, and
 * registers a receiver for adapter on/off broadcasts. Incoming bytes go to BlePackageUtil for
 * parsing, and each parsed package may trigger an acknowledgement write before data listeners get
 * it. Outgoing commands are framed by BlePackageUtil and written to its write characteristic. init
 * must run before the other calls, and connectedDeviceAddr is the state shared by the connection
 * callback, the receiver and isConnectingDevice.
 */
package com.soldaren.blelib

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import com.soldaren.blelib.base.BleData
import com.soldaren.blelib.base.BleManager
import com.soldaren.blelib.ble.callback.BleScanCallback
import com.soldaren.blelib.ble.entity.BleDevice
import com.soldaren.blelib.listener.DeviceBleConnectStatusListener
import com.soldaren.blelib.listener.ReceiveDeviceDataListener
import com.soldaren.blelib.utils.BleBaseUtil
import java.util.UUID
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class BleDeviceManager {
    companion object {
        /**
         * Status connected constant value
         */
        val STATE_CONNECTED = 1

        /**
         * Status disconnected constant value
         */
        val STATE_DISCONNECT = 2

        /**
         * 单例模式
         */
        @JvmStatic
        fun getInstance(): BleDeviceManager = INSTANCE
        /**
         * Created on the first getInstance call; SYNCHRONIZED mode makes concurrent first calls
         * share one instance.
         */
        private val INSTANCE: BleDeviceManager by lazy (LazyThreadSafetyMode.SYNCHRONIZED) {
            BleDeviceManager()
        }
    }
    /**
     * 连接超时时间
     */
    var connectTimeOut = 30

    /**
     * 获得当前连接的设备
     */
    var connectedDeviceAddr: String = ""

    /**
     * 连接状态监听
     */
    private val deviceConnectStatusLists = ArrayList<DeviceBleConnectStatusListener>()
    /**
     * 接收数据监听
     */
    private val receiveDeviceDataListeners = ArrayList<ReceiveDeviceDataListener>()
    /**
     * 扫描监听
     */
    private val bleScanCallbackListener = ArrayList<BleScanCallback>()

    /**
     * Returns null when the GATT has no such service or the service lacks the characteristic;
     * UUID.fromString throws IllegalArgumentException on a malformed string instead.
     */
    fun getCharacteristic(gatt: BluetoothGatt, serviceUuid: String, characteristicUuid: String): BluetoothGattCharacteristic? {
        val gattService = gatt.getService(UUID.fromString(serviceUuid)) ?: return null
        return gattService.getCharacteristic(UUID.fromString(characteristicUuid))
    }

    /**
     * 初始化
     * @param context Context
     */
    fun init(context: Context){
        BleManager.instance().init(context)
        // The address and notification setup happen before listeners run, so a listener told
        // STATE_CONNECTED already sees connectedDeviceAddr set.
        BleManager.instance().setBleConnectChangeCallback { state, addr ->
            Log.i("BLELog", "state == $state addr ==$addr")
            if (state == STATE_CONNECTED) {
                connectedDeviceAddr = addr ?: ""
                // Notification on the notify characteristic is requested again on every connect; a
                // null characteristic is passed on unchanged.
                val characteristic: BluetoothGattCharacteristic? = BleManager.instance().getGattCharacteristic(BlePackageUtil.UUID_SERVICE, BlePackageUtil.UUID_NOTIFY)
                BleManager.instance().setCharacteristicNotification(characteristic, true, true)
            }
            // Every listener hears every state, and addr may be null here even though
            // connectedDeviceAddr stores "" for it.
            for (deviceBleConnectStatusListener in deviceConnectStatusLists){
                deviceBleConnectStatusListener.onStatusChange(state, addr)
            }
        }

        // Null payloads are dropped; each non-null chunk is logged as hex and fed to the parser,
        // which reports parsed packages through the callback registered next.
        BleManager.instance().setBleReceiveDataCallback {
            if (it != null){
                Log.i("BLEData", "${BleBaseUtil.bytes2HexString(it.data)} <---")
                BlePackageUtil.getInstance().onParsePackage(it.data)
            }
        }
        BlePackageUtil.getInstance().registerBlePackageCallback(object : BlePackageUtil.BlePackageCallback{
            override fun onPackage(blePackage: BlePackage) {
                Log.i("BLEDataLog", "blePackage.cmd == ${blePackage.cmd}")
                // An ack is written only when flag is exactly 0x80 and cmd is neither 0xE0 nor
                // 0xE1; a package with flag 0x80 and cmd 0xE0 gets no ack but still reaches the
                // listeners. The ack goes out before listeners run.
                if (blePackage.flag == 0x80 && blePackage.cmd != 0xE0 && blePackage.cmd != 0xE1){
                    val bleData: BleData = BleData()
                    bleData.uuidServices = BlePackageUtil.UUID_SERVICE//services uuid
                    bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE//write characteristic uuid
                    bleData.data = BlePackageUtil.getInstance().onPackingAck(blePackage)
                    BleManager.instance().send(bleData)
                }
                Log.i("BLEDataLog", "receiveDeviceDataListeners.size == ${receiveDeviceDataListeners.size}")
                for (receiveDeviceDataListener in receiveDeviceDataListeners){
                    receiveDeviceDataListener.onDataReceive(blePackage)
                }
            }
        })
        // One forwarding callback is set on BleManager, and each scan event is fanned out to every
        // registered BleScanCallback.
        BleManager.instance().setBleScanCallback(object : BleScanCallback{
            override fun onBleScan(pDevice: BleDevice?) {
                for (listener in bleScanCallbackListener){
                    listener.onBleScan(pDevice)
                }
            }

            override fun onBleScanError(pError: String?) {
                for (listener in bleScanCallbackListener){
                    listener.onBleScanError(pError)
                }
            }

            override fun onBleScanFinish() {
                for (listener in bleScanCallbackListener){
                    listener.onBleScanFinish()
                }
            }
        })
        val filter: IntentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(mStatusReceive, filter)
    }

    /**
     * 释放资源
     * @param context Context
     */
    fun release(context: Context){
        // release needs a prior init, since unregistering a receiver that was never registered
        // makes Android throw IllegalArgumentException.
        context.unregisterReceiver(mStatusReceive)
        BleManager.instance().release()
    }

    /**
     * 获取当前蓝牙连接状态
     * @return Boolean
     */
    fun isConnected(): Boolean {
        return BleManager.instance().isConnected()
    }

    /**
     * 判断是否连接指定的设备
     * @param addr String
     * @return Boolean
     */
    fun isConnectingDevice(addr: String?): Boolean {
        //如果指定的设备不存在，直接返回，说明不是同一个设备
        if (addr == null || addr.isEmpty())
            return false

        //首先判断蓝牙连接状态
        if (!BleManager.instance().isConnected())
            return false

        //连接状态时判断连接的设备是否为指定的设备
        if (BleManager.instance().getBluetoothDevice() == null)
            return false

        // The earlier checks turn a null or empty addr, no live link or no BluetoothDevice into
        // false. The comparison ignores case, so a lower-case hex address matches the same one in
        // upper case.
        return connectedDeviceAddr.equals(addr, ignoreCase = true)
    }

    /**
     * 连接蓝牙设备
     * @param mac String
     */
    fun connect(mac: String) {
        Log.i("BLELog", "BleDeviceManager connect")
        // Any existing link is dropped first, so connecting to another device switches to it;
        // connectTimeOut goes to BleManager unchanged.
        if (BleManager.instance().isConnected()){
            BleManager.instance().disconnect()
        }
        BleManager.instance().connect(true, mac, connectTimeOut)
    }

    /**
     * 发送数据
     * @param command Int
     * @param data ByteArray
     */
    fun sendData(command: Int, data: ByteArray){
        Log.i("BLELog", "sendData")
        val bleData: BleData = BleData()
        bleData.uuidServices = BlePackageUtil.UUID_SERVICE//services uuid
        bleData.uuidCharacteristic = BlePackageUtil.UUID_WRITE//write characteristic uuid
        // onPacking frames command and payload; the send callback is empty, so the write result
        // never reaches the caller.
        bleData.data = BlePackageUtil.getInstance().onPacking(command, data)
        bleData.setCallback {

        }
        BleManager.instance().send(bleData)
    }

    /**
     * 取消连接蓝牙设备
     */
    fun disconnect() {
        Log.i("BLELog", "BleDeviceManager disconnect")
        BleManager.instance().disconnect()
    }

    /**
     * 注册蓝牙连接状态监听回调
     * @param listener DeviceBleConnectStatusListener
     */
    fun registerDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener){
        // Each register method skips a listener already listed, so adding one twice still calls it
        // once; listeners run in registration order.
        if (!deviceConnectStatusLists.contains(listener)){
            deviceConnectStatusLists.add(listener)
        }
    }
    /**
     * 取消注册蓝牙连接状态监听
     * @param listener DeviceBleConnectStatusListener
     */
    fun unregisterDeviceBleConnectStatusListener(listener: DeviceBleConnectStatusListener){
        // Each unregister method ignores a listener that is not listed.
        if (deviceConnectStatusLists.contains(listener)){
            deviceConnectStatusLists.remove(listener)
        }
    }
    fun registerReceiveDeviceDataListener(listener: ReceiveDeviceDataListener){
        if (!receiveDeviceDataListeners.contains(listener)){
            receiveDeviceDataListeners.add(listener)
        }
    }

    fun unregisterReceiveDeviceDataListener(listener: ReceiveDeviceDataListener){
        if (receiveDeviceDataListeners.contains(listener)){
            receiveDeviceDataListeners.remove(listener)
        }
    }

    fun registerBleScanCallback(listener: BleScanCallback){
        if (!bleScanCallbackListener.contains(listener)){
            bleScanCallbackListener.add(listener)
        }
    }
    fun unregisterBleScanCallback(listener: BleScanCallback){
        if (bleScanCallbackListener.contains(listener)){
            bleScanCallbackListener.remove(listener)
        }
    }


    private val mStatusReceive: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when(intent.action){
                BluetoothAdapter.ACTION_STATE_CHANGED -> {
                    val blueToothStatus: Int = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)
                    // Only STATE_OFF is acted on; -1 is the fallback for a missing extra and
                    // matches no handled state.
                    if (blueToothStatus == BluetoothAdapter.STATE_OFF){
                        for (listener in deviceConnectStatusLists){
                            listener.onStatusChange(STATE_DISCONNECT, connectedDeviceAddr)
                        }
                        // Listeners get the last address before it is cleared, so the loop must
                        // stay first. This is the only place it is cleared; after an ordinary
                        // disconnect it keeps the old value, which is why isConnectingDevice also
                        // checks the live link.
                        connectedDeviceAddr = ""
                    }
                }
                else -> {}
            }
        }
    }
}
