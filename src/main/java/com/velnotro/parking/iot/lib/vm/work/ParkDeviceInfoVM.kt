/*
 * Drives BLE device discovery and connection for a device list screen, and reports the results
 * through LiveData. Initialising the adapter posts its error code and, on success, starts a scan
 * whose callback reports each newly seen named device once. Stopping the scan clears that cache,
 * so a later scan reports the same devices again. Connecting shows a loading dialog, then on the
 * main thread either opens DeviceControlActivity or posts the error code.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.soldaren.blelib.ble.ECBLE
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.iot.lib.entity.BleDeviceInfo
import com.velnotro.parking.iot.lib.ui.work.device.DeviceControlActivity

import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ParkDeviceInfoVM : BaseViewModel() {
    private val _mBleStateLiveData = MutableLiveData<Int>()
    val mBleStateLiveData: LiveData<Int> = _mBleStateLiveData
    private val _mConnectBleErrorLiveData = MutableLiveData<Int>()
    val mConnectBleErrorLiveData: LiveData<Int> = _mConnectBleErrorLiveData


    /**
     * Keyed by advertised name, not address, so two devices sharing a name appear only once;
     * iteration order follows discovery order.
     */
    private val mDeviceInfoCacheMap = LinkedHashMap<String, BleDeviceInfo>()
    private val _newDeviceLiveData = MutableLiveData<BleDeviceInfo>()
    val newDeviceLiveData: LiveData<BleDeviceInfo> = _newDeviceLiveData
    /**
     * The error code is posted whether or not init succeeded, so observers see failures too;
     * discovery starts only on success.
     */
    fun bluetoothAdapterInit(context: Context) {
        val errorCode = ECBLE.bluetoothAdapterInit(context)
        _mBleStateLiveData.postValue(errorCode)
        if (ECBLE.ErrorCode.isSuccess(errorCode)) {
            startBluetoothDevicesDiscovery()
        }
    }

    /**
     * 开始搜索附近的BLE设备
     */
    fun startBluetoothDevicesDiscovery() {
        ECBLE.startBluetoothDevicesDiscovery { name, address, rssi ->
            if (name.isNotEmpty() && !mDeviceInfoCacheMap.containsKey(name)) {
                Log.e(TAG, "name:$name,address:$address,rssi:$rssi")
                BleDeviceInfo(name, address, rssi).let {
                    mDeviceInfoCacheMap[name] = it
                    _newDeviceLiveData.postValue(it)
                }
            }
        }
    }

    /**
     * 停止搜索附近的BLE设备
     */
    fun stopBluetoothDevicesDiscovery() {
        // Clearing the cache here makes the next scan treat every device as new.
        mDeviceInfoCacheMap.clear()
        ECBLE.stopBluetoothDevicesDiscovery()
    }

    fun showAlertDialog(activity: Activity, title: String, message: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setTitle(title).setMessage(message)
        builder.setPositiveButton("确定") { _: DialogInterface?, _: Int -> }
        builder.show()
    }


    fun connectBleDevice(context: Context, deviceName: String) {
        DialogUtil.showLoading(context, "设备连接中")
        ECBLE.easyConnect(context, deviceName) { state, code ->
            viewModelScope.launch(Dispatchers.Main) {
                DialogUtil.dismissLoading()
                if (state) {
                    Log.e("ECBLE", "easyConnect success ")
                    val intent = Intent(context, DeviceControlActivity::class.java)
                    context.startActivity(intent)
                    Toast.makeText(context, "设备'$deviceName'连接成功", Toast.LENGTH_SHORT).show()
                } else {
                    _mConnectBleErrorLiveData.postValue(code)
                }
            }
        }
    }

    private companion object {
        const val TAG = "ParkDeviceInfoVM"
    }
}
