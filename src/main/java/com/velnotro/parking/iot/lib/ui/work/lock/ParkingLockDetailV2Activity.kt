/*
 * Shows one parking lock's details and lets a user send it commands or settings. The detail,
 * attribute points and permitted menu come from ParkingLockDetailViewModelV2 through LiveData
 * observers, and each observer fills part of the screen. initData must set mDeviceId before initUi
 * runs its three requests. Menu buttons and setting rows lead either to a confirm or input dialog
 * that calls vm.updateAttribute, or to another screen. Screens opened through refreshLauncher
 * cause the detail to be reloaded when they return RESULT_OK. The current user's resource list
 * from TSmartCore decides which menu buttons and setting rows are shown.
 */
package com.velnotro.parking.iot.lib.ui.work.lock

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnotro.parking.base.BaseNeedLocationActivity
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.extensions.gone
import com.velnotro.parking.base.extensions.right
import com.velnotro.parking.base.extensions.visible
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.entity.UserResourceEntity
import com.velnotro.parking.httplib.itv.TBAttribute
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ParkingLockMenuAdapter
import com.velnotro.parking.iot.lib.entity.ButtonEntity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceFaultReportingActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceLogRecordActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceParamActivityV2
import com.velnotro.parking.iot.lib.ui.work.device.ExchangeQRCodeActivity
import com.velnotro.parking.iot.lib.ui.work.device.FirmwareUpgradeActivity
import com.velnotro.parking.iot.lib.ui.work.device.ParkingRecordActivity
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.ui.work.pic.TakePictureActivity
import com.velnotro.parking.iot.lib.vm.work.ParkingLockDetailViewModelV2
import com.velnotro.parking.iot.lib.vodata.getBoardStatusString
import java.text.SimpleDateFormat
import java.util.Locale

class ParkingLockDetailV2Activity : BaseNeedLocationActivity<ParkingLockDetailViewModelV2>() {

    /**
     * Read from the "ParkingLotName" extra and only passed on to the picture screen. It becomes
     * empty rather than null when the extra is missing.
     */
    private lateinit var mParkingLotName: String
    /**
     * Device id from the "id" extra. It is lateinit, so any read before initData assigns it
     * throws; it is empty when the extra is absent.
     */
    private lateinit var mDeviceId: String
    /**
     * Holds only the menu buttons left after the permission filter in the lockMenuLiveData
     * observer.
     */
    private val menuAdapter by lazy { ParkingLockMenuAdapter() }
    /**
     * Date format pattern, with the device's default locale.
     */
    private val mDataFormat by lazy { SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) }
    /**
     * One shared confirm dialog for all simple commands. Each caller sets rightClick just before
     * showing it, so the send button runs the action of whichever command was tapped last. Cancel
     * only dismisses it.
     */
    private val mConfigDialog by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.device_please_config)
            titleColor = ContextCompat.getColor(this@ParkingLockDetailV2Activity, R.color.color_text_normal)
            msg = getString(R.string.device_ask_for_control)
            msgColor = ContextCompat.getColor(this@ParkingLockDetailV2Activity, R.color.color_text_normal)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            leftTextColorRes = R.color.color_text_normal
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightBtnText = getString(R.string.common_send)
            rightTextColorRes = R.color.colorAccent
        }
    }

    /**
     * Registered as a property initializer, because result launchers must be registered before the
     * activity starts. When a screen opened through it returns RESULT_OK, the detail is fetched
     * again so the screen shows its changes.
     */
    private val refreshLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            vm.getParkingLockDetail(mDeviceId)
        }
    }

    /**
     * Wires the view model's LiveData to the views. Every callback runs on the main thread for
     * this activity's lifecycle.
     */
    override fun initLiveData() {

        // Keeps only the menu items whose id is in the user's current resource list. For example,
        // with resources {a, b} and items a, c, only a is shown. The list of ids is rebuilt for
        // each item, and null entries are dropped first.
        vm.lockMenuLiveData.observe(this) { menuList ->
            menuList.filterNotNull().filter { item ->
                TSmartCore.getInstance().currentResourceList.map { it.id }.contains(item.id)
            }.apply {
                menuAdapter.setNewInstance(this.toMutableList())
            }
            // Row visibility depends on the same resource list, so it is refreshed whenever the
            // menu arrives.
            setViewVisible()
        }

        // A null detail is ignored, and the views keep their last values.
        vm.detailLiveData.observe(this) {
            if (it != null) {
                setParkingLockDetail(it)
            }

        }

        vm.pointDataLiveData.observe(this) {
            if (it != null) {
                setPointData(it)
            }
        }

        // Reports the result of any attribute write. It also closes the spinner that
        // changedWorkState opens; for dialog-driven writes no spinner is open.
        vm.lockOptionResultLiveData.observe(this) { result ->
            dismissLoading()
            if (result) {
                playToast(R.string.work_send_success)
            } else {
                playToast(R.string.work_send_fail)
            }
        }

        // The pair holds success first and an optional server message second. On failure the
        // generic text is used when there is no message.
        vm.closeOrderLiveData.observe(this) {
            dismissLoading()
            if (it.first) {
                playToast(R.string.close_order_success)
            } else {
                playToast(it.second ?: getString(R.string.close_order_failed))
            }
        }

    }


    override fun initData() {
        mParkingLotName = intent.getStringExtra("ParkingLotName").orEmpty()
        mDeviceId = intent.getStringExtra("id").orEmpty()
    }

    override fun getCenterLayoutId() = R.layout.activity_parking_lock_detail

    /**
     * The switch is wired here and not in initListener, because it needs a checked-change listener
     * rather than a click.
     */
    override fun initUi() {
        showBack()
        showTitle(getString(R.string.device_details))
        initListener()
        initRecyclerView()

        //工作状态 开关
        findViewById<SwitchCompat>(R.id.switch_work_state).setOnCheckedChangeListener { view, b ->
            if (view.isPressed) {
                changedWorkState(b)
            }
        }

        // Three independent requests; their results arrive through the observers set up in
        // initLiveData.
        vm.getParkingLockDetail(mDeviceId)
        vm.getLockAttributeMenuData()
        vm.getParkingLockPointData(mDeviceId)
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.tv_more_option -> onClickMoreOption()
            R.id.item_license_pic -> onClickLicensePicture()
            R.id.tv_state -> onClickLockState()
            // Each setting row opens an input dialog. The first argument is the same point index
            // that setPointData uses to fill that row, followed by the hint text and the inclusive
            // min and max. These bounds also decide whether the value is sent as a short or a
            // byte.
            R.id.item_max_locked_rotor_current -> {
                val title = findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).getLeftText()
                this.updateAttribute(19, title, "32~104", 32, 104)
            }
            R.id.item_volume_setting -> {
                val title = findViewById<ItemSettingOption>(R.id.item_volume_setting).getLeftText()
                this.updateAttribute(17, title, "0~15", 0, 15)
            }
            R.id.item_board_max_rise_angle -> {
                val title = findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).getLeftText()
                this.updateAttribute(56, title, "25~90", 25, 90)
            }
            R.id.item_board_recovery_angle -> {
                val title = findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).getLeftText()
                this.updateAttribute(57, title, "0~90", 0, 90)
            }
            R.id.item_board_rise_center_angle -> {
                val title = findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).getLeftText()
                this.updateAttribute(58, title, "15~32", 15, 32)
            }
            R.id.item_heartbeat_cycle -> {
                val title = findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).getLeftText()
                this.updateAttribute(60, title, "1~1440,单位分钟", 1, 1440)
            }
            R.id.item_board_wave_angle -> {
                val title = findViewById<ItemSettingOption>(R.id.item_board_wave_angle).getLeftText()
                this.updateAttribute(62, title, "1~90", 1, 90)
            }
        }
    }

    /**
     * Registers this activity as the click handler, so taps go to onClickView. Without a line here
     * a row is not clickable.
     */
    private fun initListener() {
        findViewById<TextView>(R.id.tv_more_option).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_wave_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_volume_setting).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_license_pic).setOnClickListener(this)
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.rcv_function).run {
            adapter = menuAdapter
            // Four columns, with vertical scrolling turned off for the grid itself.
            layoutManager = object : GridLayoutManager(this@ParkingLockDetailV2Activity, 4) {
                override fun canScrollVertically(): Boolean = false
            }
        }

        // Passes the adapter's item at the tapped position; the item's nameRes decides the action.
        menuAdapter.setOnItemClickListener { adapter, view, position ->
            onClickMenuItem(menuAdapter.getItem(position))
        }
    }

    override fun getPermissionSuccess(requestCode: Int) {

    }

    /**
     * Chooses the action by the item's string resource. It uses the detail held at tap time, which
     * may be null before the first load. A null detail makes the picture and launch helpers do
     * nothing, but the attribute dialogs still open and send a null online flag. The pairs of
     * entries for ids 18 and 44 send the same attribute with true or false.
     */
    private fun onClickMenuItem(item: ButtonEntity) {
        val entity = vm.detailLiveData.value
        when (item.nameRes) {
            //巡检照片
            R.string.work_inspection_take_pic -> takePicture(entity, TakePictureActivity.TYPE_INSPECTION)
            //违章照片
            R.string.work_illegal_take_pic -> takePicture(entity, TakePictureActivity.TYPE_ILLEGAL)
            //升板
            R.string.work_device_up_board -> updateAttribute(entity, TBAttribute.newBoolAttribute(18, true))
            //降板
            R.string.work_device_down_board -> updateAttribute(entity, TBAttribute.newBoolAttribute(18, false))
            // Same attribute 44 as the next line, with true here and false there.
            R.string.work_bill_up_board -> updateAttribute(entity, TBAttribute.newBoolAttribute(44, true))
            R.string.work_bill_up_again_board -> updateAttribute(entity, TBAttribute.newBoolAttribute(44, false))

            //二维码变更
            R.string.work_exchange_qrcode -> launcherQrCodeManager(entity)
            //蓝牙升级
            R.string.work_ble_upgrade -> upgradeBle(entity)
            //车位锁参数
            R.string.work_device_param -> launcherDeviceParam(entity)
            //校准地磁
            R.string.device_geo_calibration -> updateAttribute(entity, TBAttribute.newByteAttribute(10, 1))
            // Sends attribute 23 with false, through the same confirm dialog.
            R.string.device_device_reset -> updateAttribute(entity, TBAttribute.newBoolAttribute(23, false))

            //故障上报
            R.string.work_fault_report -> {
                val intent = Intent(this, DeviceFaultReportingActivity::class.java)
                intent.putExtra("deviceId", mDeviceId)
                startActivity(intent)
            }

            //故障分析
            R.string.work_fault_analysis -> {
            }

            //车位锁重启
            R.string.work_device_restart -> updateAttribute(entity, TBAttribute.newBoolAttribute(67, true))
            //重新连接服务器
            R.string.work_device_reconnect_service -> updateAttribute(entity, TBAttribute.newBoolAttribute(68, true))
            //更新设备参数
            R.string.work_device_update_args -> updateAttribute(entity, TBAttribute.newBoolAttribute(75, true))
            //重新校准角度
            R.string.work_device_angle_calibration -> updateAttribute(entity, TBAttribute.newBoolAttribute(72, true))

            //关闭订单
            R.string.work_device_close_order -> {
                // Sets the shared dialog's send action to closing the order, which replaces any
                // action set by an earlier command.
                mConfigDialog.rightClick = View.OnClickListener {
                    onClickMenuItemDialog()
                }
                DialogUtil.showCommonTipDialog(this, mConfigDialog)
            }

            //车位锁记录
            R.string.work_parking_record -> {
                val intent = Intent(this, ParkingRecordActivity::class.java)
                intent.putExtra("deviceId", mDeviceId)
                startActivity(intent)
            }
            R.string.work_device_log -> {
                val intent = Intent(this, DeviceLogRecordActivity::class.java)
                intent.putExtra("deviceId", mDeviceId)
                startActivity(intent)
            }
        }
    }

    /**
     * Opens the spinner before the request. closeOrderLiveData dismisses it whatever the outcome,
     * and the confirm dialog is closed at once.
     */
    private fun onClickMenuItemDialog() {
        showLoading(false)
        vm.closeParkingOrder(mDeviceId)
        DialogUtil.dismissDialog()
    }

    /**
     * Does nothing when the detail is not loaded yet. It is launched through refreshLauncher, so a
     * successful picture reloads the detail.
     */
    private fun takePicture(detailEntity: ParkingLockDetailEntity?, type: Int) {
        detailEntity?.apply {
            val intent = Intent(this@ParkingLockDetailV2Activity, TakePictureActivity::class.java)
            intent.putExtra("type", type)
            intent.putExtra("ParkingLotName", mParkingLotName)
            intent.putExtra("ParkingLockDetails", this)
            refreshLauncher.launch(intent)
        }
    }

    /**
     * Only defers the write until the user confirms. The detail's online flag is passed along with
     * the single attribute. No spinner is shown, and the result toast comes from
     * lockOptionResultLiveData.
     */
    private fun updateAttribute(detailEntity: ParkingLockDetailEntity?, tba: TBAttribute) {
        mConfigDialog.rightClick = View.OnClickListener {
            vm.updateAttribute(detailEntity?.online, listOf(tba))
            DialogUtil.dismissDialog()
        }
        DialogUtil.showCommonTipDialog(this, mConfigDialog)
    }

    //二维码变更
    private fun launcherQrCodeManager(detailEntity: ParkingLockDetailEntity?) {
        detailEntity?.apply {
            val intent = Intent(this@ParkingLockDetailV2Activity, ExchangeQRCodeActivity::class.java)
            intent.putExtra("ParkingLotId", parkingId.toString())
            intent.putExtra("ParkingSpaceNum", parkingNumber)
            intent.putExtra("QRCodeNum", qrcode)
            intent.putExtra("DeviceId", deviceId)
            refreshLauncher.launch(intent)
        }
    }

    //蓝牙升级
    private fun upgradeBle(detailEntity: ParkingLockDetailEntity?) {
        // Started without a result, so finishing the upgrade does not refresh this screen.
        detailEntity?.apply {
            val intent = Intent(this@ParkingLockDetailV2Activity, FirmwareUpgradeActivity::class.java)
            intent.putExtra("DeviceId", mDeviceId)
            intent.putExtra("VersionList", versionList as ArrayList<ParkingLockDetailEntity.FirmwareVersion>)
            startActivity(intent)
        }
    }


    //车位锁参数
    private fun launcherDeviceParam(detailEntity: ParkingLockDetailEntity?) {
        // Passes the whole detail plus the id, Bluetooth MAC and online flag. It is started
        // without a result, so no refresh follows.
        detailEntity?.apply {
            val intent =  Intent(this@ParkingLockDetailV2Activity, DeviceParamActivityV2::class.java)
            intent.putExtra("DeviceDetail", this)
            intent.putExtra("DeviceId", mDeviceId)
            intent.putExtra("Mac", bleMac)
            intent.putExtra("IsOnline", online)
            startActivity(intent)
        }

    }

    /**
     * Builds a filled rectangle. GradientDrawable.cornerRadii expects eight values, an x and y
     * radius for each corner.
     */
    private fun setShapeColor(color: Int, radius: FloatArray): GradientDrawable {
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        drawable.cornerRadii = radius
        drawable.setColor(color)
        return drawable
    }


    /**
     * Maps codes 1 to 5 to color names. Any other code, including 0, shows "--".
     */
    private fun getPlateColorText(plateColorType: Int): String {
        return when (plateColorType) {
            1 -> getString(R.string.common_blue)
            2 -> getString(R.string.common_yellow)
            3 -> getString(R.string.common_green)
            4 -> getString(R.string.common_white)
            5 -> getString(R.string.common_black)
            else -> "--"
        }
    }

    /**
     * The checks are made in order, so the first match wins. leisureFlag 0 shows the empty text
     * even if boardStatus is 4. Otherwise boardStatus 4 shows parking, boardStatus 0 leaves the
     * text blank, and isUpReason picks manual or automatic raise. The label is selected whenever
     * leisureFlag is not 1.
     */
    private fun setCarState(entity: ParkingLockDetailEntity) {
        findViewById<TextView>(R.id.tv_car_state).isSelected = entity.leisureFlag != 1
        findViewById<TextView>(R.id.tv_car_state).text = when {
            entity.leisureFlag == 0 -> getString(R.string.device_empty)
            entity.boardStatus == 4 -> getString(R.string.device_parking)
            entity.boardStatus == 0 -> ""
            entity.isUpReason -> getString(R.string.device_manual_up)
            else -> getString(R.string.device_auto_up)
        }
    }

    /**
     * Each point updates the row for its pointIndex, and unknown indices are skipped. Because the
     * whole loop is inside runCatching, an exception on one entry silently stops the entries after
     * it.
     */
    private fun setPointData(list: List<PointDataEntity>) {
        runCatching {
            list.forEach { entity ->
                when (entity.pointIndex) {
                    60 -> {//心跳上报间隔
                        findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).setRightText(entity.value)
                    }
                    62 -> {//摇臂震动告警角度
                        findViewById<ItemSettingOption>(R.id.item_board_wave_angle).setRightText(entity.value)
                    }
                    56 -> {//摇臂升起最大角度
                        findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).setRightText(entity.value.toString())
                    }
                    57 -> {//摇臂回调角度
                        findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).setRightText(entity.value.toString())
                    }
                    58 -> {//阻挡角度
                        findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).setRightText(entity.value.toString())
                    }
                    19 -> {//堵转电流
                        findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).setRightText(entity.value)
                    }

                    // Text comes from getBoardStatusString rather than the raw value.
                    20 -> {//车位锁状态
                        findViewById<ItemSettingOption>(R.id.item_board_status).setRightText(entity.getBoardStatusString())
                    }

                    17 -> {//音量调节
                        findViewById<ItemSettingOption>(R.id.item_volume_setting).setRightText(entity.value)
                    }
                    42 -> {//工作状态
                        // toBoolean is true only for the text "true", ignoring case; any other
                        // value unchecks the switch. The switch listener ignores this change
                        // because it was not pressed.
                        findViewById<SwitchCompat>(R.id.switch_work_state).isChecked = entity.value.toBoolean()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * Fills every detail view from one response.
     */
    private fun setParkingLockDetail(entity: ParkingLockDetailEntity) {
        //标题设置成sn
        showTitle(entity.sn)
        // Text and selected state follow isOnline. Only an online device triggers the Bluetooth
        // permission check.
        findViewById<TextView>(R.id.tv_online).isSelected = entity.isOnline
        if (entity.isOnline) {
            checkBlePermission()
            findViewById<TextView>(R.id.tv_online).text = getString(R.string.device_online)
        } else {
            findViewById<TextView>(R.id.tv_online).text = getString(R.string.device_offline)
        }

        //车状态
        setCarState(entity)

        //记录
        findViewById<TextView>(R.id.tv_record_state).isSelected = entity.photoFlag != 1
        // The label is selected when photoFlag is not 1, which is the case that shows the
        // unrecorded text.
        findViewById<TextView>(R.id.tv_record_state).text =
            if (entity.photoFlag == 1) {
                getString(R.string.device_recorded)
            } else {
                getString(R.string.device_unrecord)
            }


        //车位锁状态
        findViewById<TextView>(R.id.tv_state).isSelected = entity.normalFlag == 1


        //车位锁号
        findViewById<ItemSettingOption>(R.id.item_parking_lock_num).setRightText(
            if (!entity.sn.isNullOrBlank()) entity.sn else "--"
        )

        //别名
        showTitle(if (!entity.parkingNumber.isNullOrBlank()) entity.parkingNumber else "--")

        //蓝牙mac地址

        findViewById<ItemSettingOption>(R.id.item_bt_mac).setRightText(
            entity.bleMac ?: "--")


        //车牌号
        findViewById<ItemSettingOption>(R.id.item_license_number).setRightText(
            entity.plateNo ?: "--")

        //车牌颜色
        findViewById<ItemSettingOption>(R.id.item_license_color).setRightText(
            getPlateColorText(entity.plateColor))

        //二维码
        val sb = StringBuilder()
        // Puts each comma-separated code on its own line, so "A,B,C" becomes "A\nB\nC". A null
        // qrcode leaves the row empty rather than "--".
        val temp = entity.qrcode
        var cur = 0
        temp?.split(",")?.forEach {
            if (cur == 0) {
                sb.append(it)
            } else {
                sb.append("\n$it")
            }
            cur += 1
        }

        // Set even when the text is empty, which clears any earlier value.
        findViewById<ItemSettingOption>(R.id.item_qrcode).setRightText(sb.toString())


        //版本
        entity.versionList.forEach {
            // Only firmware types 1 and 2 have rows; other types are ignored. A softVersion of 1.2
            // shows as "V 1.2".
            when (it.firmwareType) {
                1 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_1).setRightText("V ${it.softVersion}")
                }
                2 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_2).setRightText("V ${it.softVersion}")
                }
            }
        }

        //车牌照片
        if (vm.detailLiveData.value?.pictureList?.isNotEmpty() == true) {
            // Reads the LiveData value, which is the same entity when called from the observer.
            // With pictures the row shows an underlined link in blue; without, "--" in the normal
            // color.
            findViewById<ItemSettingOption>(R.id.item_license_pic).setRightText(
                Html.fromHtml("<u>" + getString(R.string.common_check) + "</u>"))
            findViewById<ItemSettingOption>(R.id.item_license_pic).setRightTextColor(ContextCompat.getColor(this, R.color.color_text_blue))
        } else {
            findViewById<ItemSettingOption>(R.id.item_license_pic).setRightText("--")
            findViewById<ItemSettingOption>(R.id.item_license_pic).setRightTextColor(ContextCompat.getColor(this, R.color.color_text_normal))
        }
    }

    /**
     * Each tap flips the selected state of the label, and that state controls whether the extra
     * rows are shown. The label text and arrow icon change with it.
     */
    private fun onClickMoreOption() {
        findViewById<TextView>(R.id.tv_more_option).isSelected = !findViewById<TextView>(R.id.tv_more_option).isSelected
        if (findViewById<TextView>(R.id.tv_more_option).isSelected) {
            findViewById<LinearLayout>(R.id.more_attribute_layout).visible()
            findViewById<TextView>(R.id.tv_more_option).text = getString(R.string.device_attribute_hide)
            findViewById<TextView>(R.id.tv_more_option).right(R.drawable.baseline_keyboard_double_arrow_up_24)
        } else {
            findViewById<LinearLayout>(R.id.more_attribute_layout).gone()
            findViewById<TextView>(R.id.tv_more_option).right(R.drawable.baseline_keyboard_arrow_down_24)
            findViewById<TextView>(R.id.tv_more_option).text = getString(R.string.device_more_attribute)
        }
    }

    /**
     * Opens the viewer only when there are pictures. Entries without an absoluteUrl are skipped,
     * so the list of URLs may be shorter than the picture list.
     */
    private fun onClickLicensePicture() {
        if (vm.detailLiveData.value?.pictureList?.isNotEmpty() == true) {
            val list = arrayListOf<String>()
            vm.detailLiveData.value?.pictureList?.forEach {
                it.absoluteUrl?.let { absUrl ->
                    list.add(absUrl)
                }

            }
            startActivity(
                Intent(this, MulPhotoShowActivity::class.java).apply {
                    putExtra("urls", list)
                })
        }


    }

    private fun onClickCarLicensePicture() {
    }

    /**
     * When the state text equals the normal text nothing happens. For any other text, that text is
     * shown in red in a dialog that can only be dismissed with its button.
     */
    private fun onClickLockState() {
        if (findViewById<TextView>(R.id.tv_state).text != getString(R.string.device_normal)) {
            val dialogEntity = DialogCommonEntity()
            dialogEntity.cancelable = false
            dialogEntity.canceledOnTouchOutside = false
            dialogEntity.title = getString(R.string.device_parking_space_status)
            dialogEntity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
            dialogEntity.msg = findViewById<TextView>(R.id.tv_state).text.toString()
            dialogEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_red)
            dialogEntity.msgGravity = Gravity.CENTER
            dialogEntity.leftBtnText = getString(R.string.common_i_know)
            dialogEntity.leftTextColorRes = R.color.color_text_blue
            dialogEntity.leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            DialogUtil.showCommonTipDialog(this, dialogEntity)
        }
    }

    //堵转电流 A
    private fun onclickMaxLockedRotor() {
        // Input dialog for attribute 19 using inputType 2. The entered value is multiplied by 1000
        // and truncated, so "1.5" is sent as short 1500.
        val dialog = DialogCommonEntity()
        dialog.title = findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).getLeftText()
        dialog.leftBtnText = getString(R.string.cancel)
        dialog.rightBtnText = getString(R.string.confirm)
        dialog.inputType = 2
        dialog.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: String?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: String?) {
                try {
                    // A null or non-numeric input throws here. The catch leaves the dialog open
                    // and sends nothing.
                    val tempValue = input!!.toFloat() * 1000
                    val milliamps = tempValue.toInt()
                    val update = TBAttribute.newShortAttribute(19, milliamps)
                    vm.updateAttribute(vm.detailLiveData.value?.online, listOf(update))
                    DialogUtil.dismissDialog()
                } catch (ex: Exception) {

                }
            }
        }
        DialogUtil.showCommonInputDialog(this, dialog)
    }

    /**
     * Opens a numeric input dialog for one attribute point. The detail is captured when the dialog
     * opens, so its online flag is the one sent even if the detail reloads before confirm.
     */
    private fun updateAttribute(pointId: Int, dialogTitle: String, dialogInputHint: String, effectMin: Int, effectMax: Int) {
        val entity = vm.detailLiveData.value
        val dialog = DialogCommonEntity()
        dialog.title = dialogTitle
        dialog.leftBtnText = getString(R.string.cancel)
        dialog.rightBtnText = getString(R.string.confirm)
        dialog.inputHint = dialogInputHint
        dialog.inputType = 1
        dialog.inputClick = object : DialogCommonEntity.OnInputClickListener {
            override fun onLeft(input: String?) {
                DialogUtil.dismissDialog()
            }

            override fun onRight(input: String?) {
                // A null, empty or non-integer input makes toInt throw. runCatching swallows it,
                // and the dialog stays open with nothing sent.
                runCatching {
                    input?.let {
                        val init = it.toInt()

                        if (init in effectMin..effectMax) {
                            // The width is chosen from the upper bound and not from the value. A
                            // range whose max is above 255, such as 1 to 1440, always sends a
                            // short, so 5 minutes goes as short 5. Smaller ranges such as 0 to 15
                            // send a byte.
                            val update = if (effectMax > 0xFF) TBAttribute.newShortAttribute(pointId, init) else TBAttribute.newByteAttribute(pointId, init.toShort())
                            vm.updateAttribute(entity?.online, listOf(update))
                            DialogUtil.dismissDialog()
                        } else {
                            // An out-of-range value, such as 20 for the 0 to 15 range, shows a
                            // toast and keeps the dialog open for another try.
                            playToast("输入值不在有效范围内")
                        }
                    }

                }
            }
        }
        DialogUtil.showCommonInputDialog(this, dialog)
    }

    //工作状态变更
    private fun changedWorkState(state: Boolean) {
        // The spinner opened here is closed by the lockOptionResultLiveData observer once the
        // write reports back.
        showLoading()
        val update = TBAttribute.newBoolAttribute(42, state)
        vm.updateAttribute(vm.detailLiveData.value?.online, listOf(update))
    }

    /**
     * Builds a map keyed by resource id. Each permission-gated row is shown only when its
     * ResourceEnum key is present and is gone otherwise.
     */
    private fun setViewVisible() {
        val hashMap = mutableMapOf<String, UserResourceEntity>()
        TSmartCore.getInstance().currentResourceList.forEach {
            hashMap[it.id] = it
        }

        // The work state row and its switch share one permission key, so they always appear and
        // disappear together.
        findViewById<ItemSettingOption>(R.id.item_work_state).visibility = if (hashMap.containsKey(ResourceEnum.SETTING_WORKING_STATUS.value)) View.VISIBLE else View.GONE
        findViewById<SwitchCompat>(R.id.switch_work_state).visibility = if (hashMap.containsKey(ResourceEnum.SETTING_WORKING_STATUS.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).visibility = if (hashMap.containsKey(ResourceEnum.MAXIMUM_HOISTING_ANGLE_BAFFLE.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).visibility = if (hashMap.containsKey(ResourceEnum.BAFFLE_CALLBACK_ANGLE.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_board_wave_angle).visibility = if (hashMap.containsKey(ResourceEnum.BAFFLE_SHAKING_ALARM_ANGLE.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).visibility = if (hashMap.containsKey(ResourceEnum.BAFFLE_RESISTANCE_ANGLE.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).visibility = if (hashMap.containsKey(ResourceEnum.HEARTBEAT.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).visibility = if (hashMap.containsKey(ResourceEnum.MAXIMUM_STALL_CURRENT.value)) View.VISIBLE else View.GONE
        findViewById<ItemSettingOption>(R.id.item_volume_setting).visibility = if (hashMap.containsKey(ResourceEnum.VOLUME_SETTING.value)) View.VISIBLE else View.GONE
    }

}
