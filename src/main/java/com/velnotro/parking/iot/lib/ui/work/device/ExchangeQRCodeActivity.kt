/*
 * Lets a user replace a device's QR code. The screen is seeded from intent extras with a space
 * number, a comma-separated list of codes and a device id, then kept in step by lookups through
 * the view model. Leaving the space field or the code field clears the other and calls
 * funGetQrcode. The qrCodeLiveData observer then refills the fields, rebuilds qrcodeList and sets
 * or clears deviceId. Saving checks the fields and sends deviceId, the old code and the new code
 * to exchangeQRCode, and a non-null reply ends the screen with RESULT_OK.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonWheelData
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.vm.work.ExchangeQRCodeVM

class ExchangeQRCodeActivity : BaseActivity<ExchangeQRCodeVM>() {

    /**
     * Assigned in initData, and set to an empty string when the extra is missing. Being lateinit,
     * reading it before that assignment throws.
     */
    private lateinit var parkingLotId: String
    /**
     * Null means no device is known, and saving then only shows a toast. Set from the intent and
     * replaced by every lookup reply.
     */
    private var deviceId: String? = null


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_exchange_qrcode
    }

    override fun initData() {
        super.initData()
        parkingLotId = intent.getStringExtra("ParkingLotId") ?: ""
        val parkingSpaceNum = intent.getStringExtra("ParkingSpaceNum") ?: ""
        val qrcodeNums = intent.getStringExtra("QRCodeNum") ?: ""
        deviceId = intent.getStringExtra("DeviceId")

        findViewById<InputLayoutView>(R.id.input_parking_space_num).setText(parkingSpaceNum)

        // Empty pieces are dropped, but spaces are not trimmed. "A1,,B2" gives [A1, B2] and shows
        // A1. An absent extra becomes "", which splits to [""], so the list stays empty and the
        // field is left unset.
        qrcodeList.addAll(qrcodeNums.split(",").filter { it.isNotBlank() })
        if (qrcodeList.size > 0) {
            findViewById<InputLayoutView>(R.id.input_code_num).setText(qrcodeList[0])
        }
        Log.i("ParkingLockDetailLog", "parkingLotId == $parkingLotId")
    }

    override fun initUi() {
        showTitle(getString(R.string.work_exchange_qrcode))
        showLeft(R.drawable.login_back_icon_black)

        findViewById<InputLayoutView>(R.id.input_code_num).setHint(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_qrcode_num),
                "*",
                "#FF4D4D"
            ))
        // Leaving a non-blank space field starts a lookup by space number. The code field is
        // cleared first so the observer, which fills that field only when it is empty, can show
        // the first code of the reply.
        findViewById<InputLayoutView>(R.id.input_parking_space_num).editText.setOnFocusChangeListener { _, hasFocus ->
            Log.i("FocusLog", "input_parking_space_num " + hasFocus)
            if (!hasFocus) {
                if (!findViewById<InputLayoutView>(R.id.input_parking_space_num).text.isNullOrBlank()) {
                    findViewById<InputLayoutView>(R.id.input_code_num).setText("")
                    vm.funGetQrcode(
                        parkingLotId,
                        findViewById<InputLayoutView>(R.id.input_parking_space_num).text,
                        null
                    )
                }
            }
        }

        findViewById<InputLayoutView>(R.id.input_code_num).editText.setOnFocusChangeListener { _, hasFocus ->
            Log.i("FocusLog", "input_code_num " + hasFocus)
            if (!hasFocus) {
                if (!findViewById<InputLayoutView>(R.id.input_code_num).text.isNullOrBlank()) {
                    // The reverse lookup, by code. The space field is emptied so the stale number
                    // is gone until the reply's parkingNumber arrives.
                    findViewById<InputLayoutView>(R.id.input_parking_space_num).setText("")
                    vm.funGetQrcode(
                        parkingLotId,
                        null,
                        findViewById<InputLayoutView>(R.id.input_code_num).text
                    )
                }
            }
        }


        findViewById<InputLayoutView>(R.id.input_new_code_num).setHint(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_new_qrcode_num),
                "*",
                "#FF4D4D"
            ))

        // The scan result comes back through qrcodeLauncher, which also runs a lookup.
        findViewById<InputLayoutView>(R.id.input_code_num).setScanListener {
            qrcodeLauncher.launch(
                Intent(
                    this,
                    ScanActivity::class.java
                )
            )
        }

        findViewById<InputLayoutView>(R.id.input_new_code_num).setScanListener {
            newQrcodeLauncher.launch(Intent(this, ScanActivity::class.java))
        }


        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
        findViewById<View>(R.id.btn_old_code_num).setOnClickListener(this)
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.btn_save -> {
                // Only the current-code field is checked here, although old_code_num is preferred
                // when sending.
                if (findViewById<InputLayoutView>(R.id.input_code_num).text.isNullOrBlank()) {
                    playToast(R.string.work_please_enter_qrcode_num)
                    return
                }
                // The new code must be exactly 10 characters. Nine characters, or ten spaces, are
                // rejected.
                if (findViewById<InputLayoutView>(R.id.input_new_code_num).text.isNullOrBlank() || findViewById<InputLayoutView>(
                        R.id.input_new_code_num
                    ).text.length != 10
                ) {
                    playToast(R.string.work_please_enter_new_qrcode_num)
                    return
                }
                if (deviceId != null) {
                    vm.exchangeQRCode(
                        deviceId!!,
                        findViewById<InputLayoutView>(R.id.old_code_num).text.ifBlank {
                            findViewById<InputLayoutView>(R.id.input_code_num).text
                        },
                        findViewById<InputLayoutView>(R.id.input_new_code_num).text
                    )
                } else {
                    playToast(R.string.work_can_not_find_device)
                }
            }
            R.id.btn_old_code_num -> {
                Log.i("ExchangeLog", "old_code_num")
                // With no known codes there is nothing to pick, so no dialog opens.
                if (qrcodeList.size == 0) return
                val data = DialogCommonWheelData()
                data.title = getString(R.string.work_old_qrcode_num)
                // The index is read when the button is pressed, so it reflects the wheel's final
                // position.
                data.rightClick = View.OnClickListener {
                    findViewById<InputLayoutView>(R.id.old_code_num).setText(
                        qrcodeList[data.selectedOption]
                    )
                    DialogUtil.dismissDialog()
                }
                data.options = qrcodeList
                DialogUtil.showBottomWheelDialog(
                    this@ExchangeQRCodeActivity,
                    data
                )
            }
        }
    }

    override fun initLiveData() {
        // Any non-null value counts as success, and its content is ignored.
        vm.exchangeQRCodeLiveData.observe(this, Observer {
            it?.let {
                playToast(R.string.common_save_success)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        vm.qrCodeLiveData.observe(this) {
            it?.let {
                it.get("parkingNumber")?.asString?.let {
                    findViewById<InputLayoutView>(R.id.input_parking_space_num).setText(it)
                }
                it.getAsJsonArray("qrCodeList")?.let {
                    // A code the user typed or scanned is kept, and only an empty field takes the
                    // first returned code.
                    if (it.size() > 0 && findViewById<InputLayoutView>(R.id.input_code_num).text.isNullOrEmpty()) {
                        findViewById<InputLayoutView>(R.id.input_code_num).setText(
                            it.get(0).asString
                        )
                    }
                    // The list is replaced wholesale and blank entries are skipped, as in
                    // initData.
                    qrcodeList.clear()
                    it.forEach {
                        if (!it.asString.isBlank()) {
                            qrcodeList.add(it.asString)
                        }
                    }
                }
                // A reply without deviceId shows the QR error and clears deviceId.
                it.get("deviceId")?.asString?.let {
                    deviceId = it
                } ?: run {
                    deviceId = null
                    playToast(R.string.work_qrcode_error)
                }
            } ?: run {
                // A null reply resets the device and the list without a toast, and leaves the
                // fields unchanged.
                deviceId = null
                qrcodeList.clear()
            }
        }
    }

    /**
     * Old codes offered by the btn_old_code_num wheel dialog. It is filled in initData and rebuilt
     * by each lookup reply.
     */
    private val qrcodeList = ArrayList<String>()
    /**
     * Registered as property initializers, because the Activity Result API requires registration
     * before the activity starts.
     */
    private val qrcodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let {
                it.getStringExtra("QRCodeText")?.let {
                    if (it.contains("?code=")) {
                        // Everything after the marker is kept to the end of the text.
                        // "x?code=AB12&t=1" gives "AB12&t=1", as 6 is the length of "?code=".
                        val code = it.substring(it.indexOf("?code=") + 6, it.length)
                        findViewById<InputLayoutView>(R.id.input_code_num).setText(code)
                        //查询二维码对应的车位和设备
                        vm.funGetQrcode(
                            parkingLotId,
                            null,
                            findViewById<InputLayoutView>(R.id.input_code_num).text
                        )
                    } else {
                        playToast(R.string.work_qrcode_error)
                    }
                }
            }
        }
    }
    private val newQrcodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        if (it.resultCode == Activity.RESULT_OK) {
            it.data?.let {
                it.getStringExtra("QRCodeText")?.let {
                    if (it.contains("?code=")) {
                        // Same extraction as for the current code, but no lookup follows. The new
                        // code is only validated on save.
                        val code = it.substring(it.indexOf("?code=") + 6, it.length)
                        findViewById<InputLayoutView>(R.id.input_new_code_num).setText(code)
                    } else {
                        playToast(R.string.work_qrcode_error)
                    }
                }
            }
        }
    }
}
