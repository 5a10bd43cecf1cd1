/*
 * Shows one parking-lock device's details and live readings, and sends single parameter writes
 * back to it through DeviceDetailVM. initData reads the intent extras and starts the view model
 * with the device id. initUi fills the fixed rows from the parcelable entity, and because it reads
 * deviceDetailEntity it relies on initData having assigned it first. Clicks open dialogs whose
 * confirm callbacks build TBAttribute lists for vm.updateAttribute, and the initLiveData observers
 * render point data, send results and Bluetooth state until onDestroy releases the view model.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.view.ImageAndTextButton
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.itv.TBAttribute
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.work.DeviceDetailVM
import java.text.SimpleDateFormat
import java.util.Locale

// 设备详情界面
@Deprecated("2024年5月27日")
class DeviceParamActivity: BaseActivity<DeviceDetailVM>() {
    /**
     * Assigned only from the "DeviceDetail" extra in initData; reading it before that assignment
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var deviceDetailEntity: ParkingLockDetailEntity
    private var deviceId: String = ""
    private var mac: String = ""
    /**
     * Raw online flag from the intent: initUi treats only 1 as online, and the same value is
     * passed unchanged with every updateAttribute call.
     */
    private var isOnline: Int = 0
    /**
     * Built on first access and then shared by the reset and GEO buttons; its cancel button only
     * dismisses, and rightClick is reassigned on every click before the dialog is shown so the
     * confirm action matches the button pressed.
     */
    private val configDialog: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.device_please_config)
            titleColor = ContextCompat.getColor(this@DeviceParamActivity,R.color.color_text_normal)
            msg = getString(R.string.device_ask_for_control)
            msgColor = ContextCompat.getColor(this@DeviceParamActivity,R.color.color_text_normal)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            leftTextColorRes = R.color.color_text_normal
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightBtnText = getString(R.string.confirm)
            rightTextColorRes = R.color.colorAccent
        }
    }

    override fun getCenterLayoutId()= R.layout.activity_device_param

    override fun initData() {
        super.initData()
        // If the parcelable extra is absent the method returns here, so the other extras are never
        // read and vm.init is not called.
        deviceDetailEntity = intent.getParcelableExtra("DeviceDetail")?:return
        deviceId = intent.getStringExtra("DeviceId")?:""
        mac = intent.getStringExtra("Mac")?:""
        // A missing extra defaults to 0, which initUi displays as offline.
        isOnline = intent.getIntExtra("IsOnline",0)
        // deviceId is an empty string when the "DeviceId" extra was missing.
        vm.init(deviceId)
    }

    override fun initUi() {
        val title = getString(R.string.device_details)
        showTitle(title)
        mTitleBar.setLeftDrawable(R.drawable.login_back_icon_black)
        //设备恢复出厂
        val tvDeviceReset = findViewById<TextView>(R.id.tv_device_reset)
        tvDeviceReset.setOnClickListener(this)
        //GEO校准
        val tvGeoCalibration = findViewById<TextView>(R.id.tv_geo_calibration)
        tvGeoCalibration.setOnClickListener(this)
        //锁板堵转电流值设置
        val itemMaxLockedRotorCurrent = findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current)
        itemMaxLockedRotorCurrent.setOnClickListener(this)
        //音量设置
        val itemVolumeSetting = findViewById<ItemSettingOption>(R.id.item_volume_setting)
        itemVolumeSetting.setOnClickListener(this)

        //设备在线状态
        findViewById<ImageAndTextButton>(R.id.tv_online).apply {
            // Only exactly 1 shows the online text; 0 and any other value show offline.
            setButtonText(if (isOnline == 1) {
                getString(R.string.device_online)
            } else {
                getString(R.string.device_offline)
            })
        }
        //锁号
        findViewById<ItemSettingOption>(R.id.item_parking_lock_num).setRightText(deviceDetailEntity.sn.let {
            if (it.isNullOrBlank()) { "--" } else { it }
        })
        //蓝牙MAC
        findViewById<ItemSettingOption>(R.id.item_bt_mac).setRightText(deviceDetailEntity.bleMac ?: "--")

        // Only firmware types 1 and 2 have rows; other types are skipped, and if the list holds
        // two entries of the same type the later one's version wins.
        deviceDetailEntity.versionList.forEach {
            when (it.firmwareType) {  //固件类型
                1 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_1).setRightText("V ${it.softVersion}")
                }
                2 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_2).setRightText("V ${it.softVersion}")
                }
                else -> {}
            }
        }
    }

    /**
     * Each branch only configures and shows a dialog; the attribute is built and sent later, in
     * that dialog's confirm callback.
     */
    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.tv_device_reset -> { //设备恢复出厂
                // Overwriting rightClick on the shared lazy entity is what ties the confirm button
                // to the reset action for this showing of the dialog.
                configDialog.rightClick = View.OnClickListener {
                    // Sends a single boolean attribute with id 23 and value false, as a
                    // one-element list together with the current online flag.
                    val deviceEntity = TBAttribute.newBoolAttribute(23, false)
                    vm.updateAttribute(isOnline,listOf(deviceEntity))
                    DialogUtil.dismissDialog()
                }
                DialogUtil.showCommonTipDialog(this,configDialog)
            }
            R.id.tv_geo_calibration -> {
                // The GEO confirm button only dismisses the dialog; no attribute is sent.
                configDialog.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                }
                DialogUtil.showCommonTipDialog(this,configDialog)
            }
            R.id.item_max_locked_rotor_current -> {  //锁板堵转电流值设置
                // A fresh entity is built on each click, so the input dialog never keeps a
                // previous title or callback.
                val dialogCommonEntity = DialogCommonEntity().apply {
                    title = findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).getLeftText()
                    leftBtnText = getString(R.string.cancel)
                    rightBtnText = getString(R.string.confirm)
                    inputType = 2
                    this.inputClick = object : DialogCommonEntity.OnInputClickListener{
                        override fun onLeft(c: String?) {
                            DialogUtil.dismissDialog()
                        }
                        override fun onRight(c: String?) {
                            try {
                                // Input is scaled by 1000 before sending, for example "1.5"
                                // becomes 1500.0 and then 1500, which matches the point 19 display
                                // that divides by 1000. toInt truncates the fraction, so "0.0015"
                                // sends 1. Null or non-numeric input throws, the empty catch
                                // swallows it, and the dialog stays open with nothing sent.
                                val value = c!!.toFloat() * 1000
                                // Attribute id 19 is the same index the point-data observer shows
                                // in the rotor current row.
                                val entity = TBAttribute.newShortAttribute(19,value.toInt())
                                vm.updateAttribute(isOnline, listOf(entity))
                                DialogUtil.dismissDialog()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                DialogUtil.showCommonInputDialog(this@DeviceParamActivity, dialogCommonEntity)
            }
            R.id.item_volume_setting -> { //音量设置
                val dialogCommonEntity = DialogCommonEntity().apply {
                    title = findViewById<ItemSettingOption>(R.id.item_volume_setting).getLeftText()
                    leftBtnText = getString(R.string.cancel)
                    rightBtnText = getString(R.string.confirm)
                    inputHint = "1-10"
                    inputType = 1
                    this.inputClick = object : DialogCommonEntity.OnInputClickListener{
                        override fun onLeft(c: String?) {
                            DialogUtil.dismissDialog()
                        }
                        override fun onRight(c: String?) {
                            try {
                                // "5" parses to 5 and is sent as a byte attribute with id 17. Text
                                // such as "5.5" or "abc" throws NumberFormatException, which is
                                // caught silently, so nothing is sent and the dialog stays open.
                                val value = c!!.toInt()
                                if (value > 10 || value < 1) {  //音量范围1-10, 超出范围return
                                    // Returning before dismissDialog leaves the input dialog open,
                                    // so values outside 1 to 10 are neither sent nor dismissed.
                                    return
                                }
                                val entity = TBAttribute.newByteAttribute(17,value.toShort())
                                vm.updateAttribute(isOnline, listOf(entity))
                                DialogUtil.dismissDialog()
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                DialogUtil.showCommonInputDialog(this@DeviceParamActivity, dialogCommonEntity)
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base class teardown; the view model is released only once the activity is
        // destroyed.
        vm.release()
    }

    override fun initLiveData() {
        vm.tbAttributeLiveData.observe(this) {
            Log.i("AttributeLog","Attribute")
            try {
                it?.forEach {
                }
            }catch (e: Exception){
                Log.i("AttributeLog","${e}")
                e.printStackTrace()
            }
        }
        vm.pointDataLiveData.observe(this) {
            // One formatter per emission serves both to parse each point's updateTime and to
            // format the newest time found; resultDate starts at 0 and keeps the largest parsed
            // millisecond value.
            val simpleFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            var resultDate: Long = 0
            it?.forEach {
                // The try wraps one point at a time, so a bad value skips only that point. Because
                // the time parse comes after the display code, a point whose value fails to parse
                // also adds no update time.
                try {
                    Log.i("AttributeLog","it.i == ${it.pointIndex} it.value = ${it.value}")
                    when (it.pointIndex) {  //点索引
                        1 -> {  //车位状态  空闲0/占用1/异常其它
                            // Only the last two characters are parsed: "0001" becomes "01" and
                            // then 1, which shows occupied. A string shorter than two characters
                            // is parsed whole, and non-digit text throws into the per-point catch.
                            val status = it.value.takeLast(2).toInt()
                            findViewById<ItemSettingOption>(R.id.item_parking_space_status).setRightText(
                                when (status) {
                                    0 -> { //空闲
                                        getString(R.string.device_empty)
                                    }
                                    1 -> { //占用
                                        getString(R.string.device_full)
                                    }
                                    else -> { //异常
                                        getString(R.string.device_exception)
                                    }
                                })
                        }
                        2 -> { //已停车时长
                            findViewById<ItemSettingOption>(R.id.item_car_parking_time).setRightText("${it.value}min")
                        }
                        3 -> { //免费停车时长
                            findViewById<ItemSettingOption>(R.id.item_free_parking_time).setRightText("${it.value}min")
                        }
                        12 -> {  //电池充电状态 是否正在充电
                            findViewById<ItemSettingOption>(R.id.item_battery_charge_status).setRightText(getString(
                                if (it.value.toBoolean()) R.string.device_charging /*正在充电*/ else R.string.device_unchanged /*未充电*/))
                        }
                        13 -> { //电池电量
                            findViewById<ItemSettingOption>(R.id.item_battery_level).setRightText(it.value.toString())
                        }
                        14 -> { //电池电压数值 单位v 传回数据需/1000
                            // The reported value is in millivolts, for example "3700" is shown as
                            // "3.7v".
                            findViewById<ItemSettingOption>(R.id.item_battery_voltage).setRightText("${it.value.toDouble() / 1000}v")
                        }
                        17 -> { //音量设置
                            findViewById<ItemSettingOption>(R.id.item_volume_setting).setRightText(it.value)
                        }
                        19 -> { //堵转电流
                            // The same divide-by-1000 scaling as the input dialog uses, so a
                            // stored 1500 is shown as "1.5A".
                            findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).setRightText("${it.value.toDouble() / 1000}A")
                        }
                        30 -> { //升板电流 传回数据需/1000
                            findViewById<ItemSettingOption>(R.id.item_up_board_current).setRightText("${it.value.toDouble() / 1000}A")
                        }
                        31 -> { //降板电流 传回数据需/1000
                            findViewById<ItemSettingOption>(R.id.item_down_board_current).setRightText("${it.value.toDouble() / 1000}A")
                        }
                        51 -> { //锁板角度
                            findViewById<ItemSettingOption>(R.id.item_lock_board_angle).setRightText("${it.value}°")
                        }
                        52 -> { //传感器雷达数据1
                            findViewById<ItemSettingOption>(R.id.item_sensor_radar_data1).setRightText(it.value)
                        }
                        53 -> { //传感器雷达数据2
                            findViewById<ItemSettingOption>(R.id.item_sensor_radar_data2).setRightText(it.value)
                        }
                        54 -> { //地磁数据
                            findViewById<ItemSettingOption>(R.id.item_sensor_geomagnetic_data).setRightText(it.value)
                        }
                        55 -> { //红外数据
                            findViewById<ItemSettingOption>(R.id.item_sensor_ir_data).setRightText(it.value)
                        }
                        62 -> { //故障代码, 按两位一组拆解转换
                            // An empty result means no group held a recognised fault code, and the
                            // row then shows the normal-status text.
                            val errorCode = splitErrorText(it)
                            findViewById<ItemSettingOption>(R.id.item_fault_code).setRightText(
                                if (errorCode.isEmpty()) {
                                    "正常"
                                } else { errorCode })
                            }
                        else -> {}
                    }
                    //取最近的更新时间
                    val date = simpleFormat.parse(it.updateTime).time
                    if (date > resultDate) {
                        resultDate = date
                    }
                }catch (e: Exception){
                    e.printStackTrace()
                    Log.i("AttributeLog","${it.pointIndex} "+e)
                }
            }

            // A result of 0 means no point in this emission had a time that could be parsed.
            if (resultDate == 0L) {
                findViewById<ItemSettingOption>(R.id.item_last_upload_time).setRightText("--")
            } else {
                findViewById<ItemSettingOption>(R.id.item_last_upload_time).setRightText(simpleFormat.format(resultDate))
            }
        }
        vm.sendAttributeResultLiveData.observe(this) {
            // A null result compares unequal to true, so it shows the failure toast.
            if (it == true) {
                playToast(R.string.work_send_success)
            } else {
                playToast(R.string.work_send_fail)
            }
        }
        vm.btConnectStatus.observe(this) {
            // Any state other than STATE_CONNECTED, including intermediate states, shows the
            // offline Bluetooth icon.
            if (it == vm.STATE_CONNECTED) { //蓝牙连接成功
                findViewById<ImageAndTextButton>(R.id.tv_bt).setSmallIconRes(R.drawable.parking_device_bluetooth_icon)
            } else { //蓝牙已断开
                findViewById<ImageAndTextButton>(R.id.tv_bt).setSmallIconRes(R.drawable.parking_device_bluetooth_icon_offline)
            }
        }
    }

    /* 拆解返回值: 传回数据按 2位/组 拆分, 按组序号拼接故障描述
    * 第0组-水位传感器
    * 第1组-升板降板过流
    * 第2组-地磁
    * 第3组-激光1
    * 第4组-激光2
    * 第5组-串口
    * */
    private fun splitErrorText(it: PointDataEntity): String {
        // The lookahead puts a space after every two characters except the final pair, so "010203"
        // becomes "01 02 03" and splits into ["01","02","03"]. An odd length leaves a
        // one-character last group, so "01020" ends with "0". An empty value yields [""], whose
        // toInt throws out of this function into the observer's catch, and the fault row is not
        // updated.
        val result2bAll = Regex(".{2}(?!$)").replace(it.value, "$0 ").split(" ")
        val sb = StringBuilder()
        // Groups past index 5 are ignored, and a code a group does not list adds nothing. A
        // non-numeric group throws out of the whole function.
        result2bAll.forEachIndexed { index, s ->
            when (index) {
                0 -> { //水位传感器故障
                    if (s.toInt() == 1) {
                        sb.append("水位传感器故障，")
                    }
                }
                1 -> { //升板降板短时过流
                    if (s.toInt() == 1) {
                        sb.append("升板短时过流，")
                    } else if (s.toInt() == 2) {
                        sb.append("降板短时过流，")
                    }
                }
                2 -> { //地磁
                    when (s.toInt()) {
                        1 -> {
                            sb.append("地磁通信失败，")
                        }
                        2 -> {
                            sb.append("地磁基线跟踪失败，")
                        }
                        3 -> {
                            sb.append("地磁周围有强磁干扰，")
                        }
                    }
                }
                3 -> { //激光1
                    when (s.toInt()) {
                        1 -> {
                            sb.append("激光1通信失败，")
                        }
                        2 -> {
                            sb.append("激光1数据异常，")
                        }
                        3 -> {
                            sb.append("激光1传感器被覆盖，")
                        }
                        4 -> {
                            sb.append("激光1传感器温度过高，")
                        }
                    }
                }
                4 -> { //激光2
                    when (s.toInt()) {
                        1 -> {
                            sb.append("激光2通信失败，")
                        }
                        2 -> {
                            sb.append("激光2数据异常，")
                        }
                        3 -> {
                            sb.append("激光2传感器被覆盖，")
                        }
                        4 -> {
                            sb.append("激光2传感器温度过高，")
                        }
                    }
                }
                5 -> { //串口异常
                    if (s.toInt() == 1) {
                        sb.append("串口异常，")
                    }
                }
            }
        }
        // Each fault message ends with a full-width comma, including the last. For example
        // "010003000000" produces the water-level sensor text followed by the strong magnetic
        // interference text.
        return sb.toString()
    }

}
