/*
 * Runs a Bluetooth LE device control screen by publishing a fixed list of named command strings,
 * checking and sending a chosen command through ECBLE, and passing connection changes and received
 * data to observers through LiveData. The loading dialog that onClickSendBleMessage opens is
 * closed only by the characteristic-change callback set in registerECBLEListener, so that
 * registration has to happen before commands are sent.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.soldaren.blelib.ble.ECBLE
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.iot.lib.entity.DeviceControlEntity
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DeviceControlVM :BaseViewModel(){
    private val _mInductionLiveData: MutableLiveData<List<DeviceControlEntity>> = MutableLiveData()
    val mInductionLiveData: LiveData<List<DeviceControlEntity>> = _mInductionLiveData

    //connect state
    private val _mConnectionStateLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val mConnectionStateLiveData: LiveData<Boolean> = _mConnectionStateLiveData

    //sending/receiving
    private val _mBleMessageLiveData: MutableLiveData<Pair<String, String>> = MutableLiveData()
    val mBleMessageLiveData: LiveData<Pair<String, String>> = _mBleMessageLiveData

    fun loadDeviceInstruction(){

        // A new list is built and posted on each call, so calling again replaces the observed
        // value with an equal list.
        var list = mutableListOf<DeviceControlEntity>()
        list.add(DeviceControlEntity("复位","12345678EB90FFFFFFFF0233"))
        list.add(DeviceControlEntity("升锁","12345678EB90FFFFFFFF0234"))
        list.add(DeviceControlEntity("降锁","12345678EB90FFFFFFFF0235"))
        list.add(DeviceControlEntity("重启","12345678EB90FFFFFFFF0312"))
        list.add(DeviceControlEntity("重连","12345678EB90FFFFFFFF0314"))
        list.add(DeviceControlEntity("挡板上升","12345678EB90FFFFFFFFC746"))
        list.add(DeviceControlEntity("修改心跳","12345678EB90FFFFFFFFF50C"))
        // This entry and the next contain characters outside 0-9 and A-F, so they pass
        // onClickSendBleMessage only with isHex false.
        list.add(DeviceControlEntity("修改锁地址","12345678EB90FFFFFFFF1DLK32CE01##"))
        list.add(DeviceControlEntity("修改IP地址及端口", "12345678EB90FFFFFFFF1DIP\"iot-server.example\",8040## \n"))
        list.add(DeviceControlEntity("角度校准", "12345678EB90FFFFFFFF0293"))
        _mInductionLiveData.postValue(list)

    }

    fun onClickSendBleMessage(context: Context,message: String, isHex: Boolean) {
        if (isHex) {
            // In hex mode the whole string must be hex digits and of even length; for example
            // "0A1" matches this pattern but is rejected by the length check.
            val pattern: Pattern = Pattern.compile("^[0-9a-fA-F]+$")
            val matcher: Matcher = pattern.matcher(message)
            if (!matcher.matches()) {
                showAlert(context,"warn", "Format error. Can only be 0-9、a-f、A-F.")
                return
            }

            // Each byte needs two hex digits, so an odd count such as 3 cannot form whole bytes.
            if (message.length % 2 == 1) {
                showAlert(context,"warn", "Format error. The length can only be even.")
                return
            }
            DialogUtil.showLoading(context,"信息发送中...")
            ECBLE.easySendData(message, true)
        } else {
            DialogUtil.showLoading(context,"信息发送中...")
            // In text mode each LF becomes CRLF before sending, so "ab\n" is sent as "ab\r\n".
            ECBLE.easySendData(message.replace("\n", "\r\n"), false)
        }
    }


    private fun showAlert(context: Context,title: String, message: String) {
        val alertDialog = AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK") { dialog, _ -> dialog.dismiss() }
            .create()
        alertDialog.show()
    }

    fun registerECBLEListener(){
        // postValue lets this callback run on any thread, and observers receive the latest state
        // on the main thread.
        ECBLE.onBLEConnectionStateChange { connected -> _mConnectionStateLiveData.postValue(connected)  }

        ECBLE.onBLECharacteristicValueChange { hex, msg ->
            Log.e("ECBLE", "hex = $hex , msg = $msg")
            // The dismissal is moved to the main thread because it touches UI, and viewModelScope
            // stops it from running after the view model is cleared.
            viewModelScope.launch(Dispatchers.Main) {
                DialogUtil.dismissLoading()
            }
            Log.e("ECBLE", "hex = $hex , msg = $msg")
            _mBleMessageLiveData.postValue(Pair(hex,msg))
        }
    }


}
