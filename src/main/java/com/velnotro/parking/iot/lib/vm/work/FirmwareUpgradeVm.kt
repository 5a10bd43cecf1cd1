/*
 * Drives a firmware upgrade: it looks up an upgrade task for a device, downloads the package,
 * checks its MD5, then runs a 30-second countdown on a Handler. context must be supplied through
 * registerBleListener before downloading or verifying, since both read it. Outcomes reach
 * observers through updateValue as numeric codes. The chosen upgrade entry arrives through
 * firmwareUpdateVersionLivedata, where null means none was found or the request failed.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.content.Context
import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.utils.FileUtil
import com.velnotro.parking.base.utils.NumberUtil
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.FirmwareUpdateVersion
import com.velnotro.parking.httplib.https.HttpDownLoad
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.iot.lib.entity.NotifyUpdateData
import java.io.FileInputStream

class FirmwareUpgradeVm : BaseViewModel() {
    lateinit var context: Context
    val firmwareUpdateVersionLivedata = MutableLiveData<FirmwareUpdateVersion?>()

    private var inputStream: FileInputStream? = null
    var timeOut = 0
    var number = -1
    var progressValue = MutableLiveData<Int>()
    var size = 0
    var buffersize = 0
    var surplusize = 0
    var updateValue = MutableLiveData<Int>()

    lateinit var data: ByteArray

    var completSize = 0

    private var totalbuf = 0
    lateinit var version: String

    fun getUpgradeVersion(deviceId: String) {
        ParkingLotInspection.getInstance().getFirmwareUpgradeMission(
            deviceId,
            object : HttpUICallback<List<FirmwareUpdateVersion>>() {
                override fun onSuccess(action: IHttpAction, data: List<FirmwareUpdateVersion>?) {
                    super.onSuccess(action, data)

                    // The return below exits onSuccess itself because forEach is inline. So only
                    // the first entry whose serial number is not 0 or 3 is posted. The null at the
                    // end is posted only when every entry was skipped or the list was null.
                    data?.forEach {
                        // 跳过序号为 0 或 3 的固件类型
                        val firmwareHardwareTypeContainsVersion = it.productFirmwareType?.serialNumber
                        if (firmwareHardwareTypeContainsVersion != null &&
                            firmwareHardwareTypeContainsVersion == 0 ||
                            firmwareHardwareTypeContainsVersion == 3
                        ) {
                            return@forEach
                        }
                        firmwareUpdateVersionLivedata.postValue(it)
                        return
                    }

                    firmwareUpdateVersionLivedata.postValue(null)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    firmwareUpdateVersionLivedata.postValue(null)
                }
            }
        )
    }

    /**
     * 下载并进行升级
     */
    fun downloadInstall(path: String, version: String, md5: String, type: Int) {
        HttpDownLoad.download(path, context) {
            Log.i("UpgradeLog", "download result == $it")
            // Only 100 and -1 trigger an action; any other progress value is just logged.
            if (it == 100) {
                notifyUpdate(version, md5, type)
            }
            if (it == -1) {
                updateValue.postValue(6)
            }
        }
    }

    /**
     * 校验下载文件的MD5并开始升级计时
     */
    fun notifyUpdate(targVersion: String, md5: String, type: Int) {
        val newMd5 = FileUtil.getFileMD5(this.context)
        // The comparison ignores case. A mismatch posts 5 and returns before any file read or
        // countdown.
        if (!newMd5.equals(md5, true)) {
            updateValue.postValue(5)
            return
        }

        version = targVersion

        inputStream = this.context.openFileInput("soft")
        // available() on the downloaded file named soft is stored as its size in bytes, or 0 when
        // the stream is null.
        size = inputStream?.available() ?: 0
        inputStream?.close()

        val data = NotifyUpdateData()
        data.targVersion = NumberUtil.strVer2bytes(targVersion)
        data.hardNum = type.toByte()

        // Resetting restarts the full 30 ticks. It does not remove a tick message that is already
        // pending from an earlier call.
        timeDownNum = 30
        delaySendMessage()
    }

    /**
     * 保存上下文
     */
    fun registerBleListener(context: Context) {
        this.context = context
    }

    fun unRegisterBleListenr() {
    }

    /**
     * Counts down from 30 once per 1000 ms tick, so about 30 seconds. It is reset to 30 each time
     * notifyUpdate starts the countdown.
     */
    var timeDownNum = 30
    /**
     * Handler() binds to the Looper of the thread that creates this ViewModel, so ticks run there
     * and updateValue.value can be set directly.
     */
    val mhandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                100 -> {
                    Log.i("BleUpgradeLog", "timeDownNum $timeDownNum")
                    // The counter is decremented before the check. Starting at 30, the 30th tick
                    // brings it to 0 and sets 4; any earlier tick schedules the next one.
                    timeDownNum--
                    if (timeDownNum <= 0) {
                        updateValue.value = 4
                    } else {
                        delaySendMessage()
                    }
                }
            }

        }
    }

    private fun delaySendMessage() {
        mhandler.sendEmptyMessageDelayed(100, 1000)
    }

    override fun onCleared() {
        super.onCleared()
        // Drops pending ticks so the countdown cannot fire after the ViewModel is cleared.
        mhandler.removeCallbacksAndMessages(null)
    }
}
