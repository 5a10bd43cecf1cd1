/*
 * Provides a screen for sending instructions to a BLE device and logging its replies. Instructions
 * loaded by the view model fill a three-column grid. Tapping an instruction copies it into a
 * read-only edit field, while the custom checkbox clears the grid selection and unlocks the field
 * for free input. The send button passes the field text and the hex flag to the view model, whose
 * message LiveData feeds a timestamped log. Going back unregisters the connection-state listener
 * and closes the BLE connection before finishing.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.soldaren.blelib.ble.ECBLE
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.DeviceControlAdapter
import com.velnotro.parking.iot.lib.entity.DeviceControlEntity
import com.velnotro.parking.iot.lib.vm.work.DeviceControlVM
import java.text.SimpleDateFormat
import java.util.Locale

class DeviceControlActivity : BaseActivity<DeviceControlVM>() {
    companion object {
        private const val TAG = "DeviceControlActivity"
        const val DEVICE_NAME = "device_name"
    }

    private var mDeviceName: String? = null
    private val mAdapter: DeviceControlAdapter by lazy { DeviceControlAdapter() }
    /**
     * Produces a prefix such as "[14:03:07,042]:" that is put in front of each logged reply.
     */
    private val mSdf: SimpleDateFormat by lazy { SimpleDateFormat("[HH:mm:ss,SSS]:", Locale.CHINA) }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_control
    }

    override fun initData() {
        // Falls back to an empty string, so the field is non-null after initData.
        mDeviceName = intent.getStringExtra(DEVICE_NAME) ?: ""
    }

    override fun initUi() {
        showBack()
        mTitleBar.setTitleText("指令调试")

        findViewById<RecyclerView>(R.id.device_control_rv).also {
            it.adapter = mAdapter
            it.layoutManager = GridLayoutManager(this, 3)
        }

        // Takes over back handling so the BLE connection is not left open once this screen
        // finishes.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                ECBLE.offBLEConnectionStateChange()
                ECBLE.closeBLEConnection()
                finish()
            }
        })

        // The isPressed check limits this handler to user taps, so setting isChecked to false in
        // code from onClickItem is ignored here.
        findViewById<CheckBox>(R.id.cb_custom).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) if (isChecked) {
                //选中了自定义指令,取消其他Item的选中
                mAdapter.changeSelected(-1)
                findViewById<EditText>(R.id.edt_custom).isEnabled = true
                findViewById<EditText>(R.id.edt_custom).setText("")
            } else {
                //取消了选中自定义指令,显示当前选中的指令
                findViewById<EditText>(R.id.edt_custom).isEnabled = false
                // If no grid item is selected, the field keeps its custom text but becomes
                // read-only.
                mAdapter.getSelectedItem()?.let {
                    findViewById<EditText>(R.id.edt_custom).setText(it.instruction)
                }
            }
        }

        findViewById<TextView>(R.id.tv_send).setOnClickListener {
            val cb_hex = findViewById<CheckBox>(R.id.cb_hex).isChecked
            val editTextMsg = findViewById<EditText>(R.id.edt_custom).text.toString()
            // The text is passed unchanged, and the cb_hex state tells the view model how to
            // interpret it.
            vm.onClickSendBleMessage(this, editTextMsg, cb_hex)
        }
        findViewById<ImageView>(R.id.iv_clear).setOnClickListener {
            findViewById<TextView>(R.id.tv_result_message).text = ""
        }

        mAdapter.setOnItemClickListener { _, _, position ->
            if (position != mAdapter.mSelectedPosition) {
                mAdapter.changeSelected(position)
                onClickItem(mAdapter.getItem(position))
            }
        }

        // Results from both calls arrive through the LiveData observed in initLiveData.
        vm.loadDeviceInstruction()
        vm.registerECBLEListener()
    }

    override fun initLiveData() {
        vm.mInductionLiveData.observe(this) {
            // Each emission replaces the grid's whole list with a new mutable copy.
            mAdapter.setNewInstance(it.toMutableList())
        }
        vm.mConnectionStateLiveData.observe(this) {
        }
        vm.mBleMessageLiveData.observe(this) {
            // The first value is the hex form of the reply and the second is the text form.
            showBleMessage(it.first,it.second)
        }
    }

    /**单击某一项时触发 */
    private fun onClickItem(item: DeviceControlEntity) {
        // Clears the custom mode so the checkbox matches the new grid selection.
        findViewById<CheckBox>(R.id.cb_custom).isChecked = false
        val e = findViewById<EditText>(R.id.edt_custom)
        findViewById<EditText>(R.id.edt_custom).isEnabled = false
        e.setText(item.instruction)
    }

    /** 显示设备返回的消息 */
    private fun showBleMessage(hexStr: String, message: String) {
        val date = mSdf.format(System.currentTimeMillis())
        val sb = StringBuilder()
        // Appends to the existing log, so every reply stays until the clear icon empties it. The
        // receive-hex checkbox is read when each reply arrives, so toggling it does not change
        // lines already logged.
        sb.append(findViewById<TextView>(R.id.tv_result_message).text.toString())
        if (findViewById<CheckBox>(R.id.cb_hex_receive).isChecked) {
            sb.append(date).append(hexStr).append("\r\n")
        } else {
            sb.append(date).append(message).append("\r\n")
        }
        findViewById<TextView>(R.id.tv_result_message).text = sb
    }
}
