/*
 * Shows one parking lock's details and sends commands to it. initData reads the lot name and
 * device id from the intent and requests the details. The detail observer then fills the status
 * labels and info rows, and when a Bluetooth MAC is present it prepares the view model, checks
 * permission and lets the permission callback connect. Point data fills the attribute rows by
 * index. A grid of function buttons, filtered by the user's resources, either opens other screens
 * or shows a shared confirm dialog whose send button writes an attribute, and the attribute rows
 * open input dialogs.
 */
package com.velnotro.parking.iot.lib.ui.work.lock

import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.text.Html
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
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
import com.velnotro.parking.httplib.itv.TBAttribute
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ParkingLockFunctionAdapter
import com.velnotro.parking.iot.lib.entity.ButtonEntity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceParamActivityV2
import com.velnotro.parking.iot.lib.ui.work.device.ExchangeQRCodeActivity
import com.velnotro.parking.iot.lib.ui.work.device.FirmwareUpgradeActivity
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.ui.work.pic.TakePictureActivity
import com.velnotro.parking.iot.lib.vm.work.ParkingLockDetailVM
import com.velnotro.parking.iot.lib.vodata.getErrorMessage

import java.text.SimpleDateFormat
import java.util.Locale

@Deprecated("2024年05月15日")
class ParkingLockDetailActivity : BaseNeedLocationActivity<ParkingLockDetailVM>() {
    /**
     * Set in initData from the ParkingLotName extra, or empty when the extra is missing; it is
     * only forwarded to the two photo screens.
     */
    private lateinit var parkingLotName: String
    /**
     * Taken from the id extra in initData, empty when missing. Every detail load, including the
     * reload in refreshLauncher, fetches by this id, and the parameter and firmware screens
     * receive it.
     */
    private lateinit var deviceId: String
    /**
     * Null until the first non-null detail arrives in initLiveData. Button actions wrapped in
     * parkingLockDetails?.run do nothing before then, and the dialog writes pass a null online
     * flag to the view model in that case.
     */
    var parkingLockDetails: ParkingLockDetailEntity? = null

    /**
     * Every function the grid can offer, in display order. Each entry's id is matched against the
     * user's resource ids when the adapter is built. Clicks are dispatched on the entry's name
     * resource, so the string id, not the grid position, selects the action.
     */
    private val functions = arrayListOf(
        ButtonEntity(
            ResourceEnum.INSPECTION_TAKE_PIC.value,
            R.string.work_inspection_take_pic,
            R.drawable.work_details_device_icon_camera
        ),
        ButtonEntity(
            ResourceEnum.DEVICE_PARAM.value,
            R.string.work_device_param,
            R.drawable.work_details_device_icon_parameter
        ),
        ButtonEntity(
            ResourceEnum.DEVICE_UP_BOARD.value,
            R.string.work_device_up_board,
            R.drawable.work_details_device_icon_up
        ),
        ButtonEntity(
            ResourceEnum.DEVICE_DOWN_BOARD.value,
            R.string.work_device_down_board,
            R.drawable.work_details_device_icon_down
        ),
        ButtonEntity(
            ResourceEnum.BILL_UP_BOARD.value,
            R.string.work_bill_up_board,
            R.drawable.work_details_device_icon_carup
        ),
        ButtonEntity(
            ResourceEnum.BILL_UP_AGAIN_BOARD.value,
            R.string.work_bill_up_again_board,
            R.drawable.work_details_device_icon_reup
        ),
        ButtonEntity(
            ResourceEnum.DEVICE_RESET.value,
            R.string.device_device_reset,
            R.drawable.work_details_device_icon_restoration
        ),
        ButtonEntity(
            ResourceEnum.MANAGE_QRCODE.value,
            R.string.work_exchange_qrcode,
            R.drawable.work_details_device_icon_qrcode
        ),
        ButtonEntity(
            ResourceEnum.ILLEGAL_TAKE_PIC.value,
            R.string.work_illegal_take_pic,
            R.drawable.work_details_device_icon_video
        ),
        ButtonEntity(
            ResourceEnum.RESTART.value,
            R.string.work_device_restart,
            R.drawable.workd_details_device_icon_restart
        ),
        ButtonEntity(
            ResourceEnum.RECONNECT_SERVICE.value,
            R.string.work_device_reconnect_service,
            R.drawable.work_details_device_reconnect
        )
    )


    // Only the functions the current user has a resource for
    private val functionAdapter: ParkingLockFunctionAdapter by lazy {
        // Built once, on first access from initUi, so the resource list is read at that moment and
        // later changes to it are not reflected. Entries keep their order from functions. An id
        // listed several times among the resources still adds its button once, because firstOrNull
        // stops at the first match. With no matching resources the grid is empty.
        val list = arrayListOf<ButtonEntity>()
        TSmartCore.getInstance().currentResourceList.let { userResources ->
            functions.map {
                val entity = userResources.firstOrNull { res -> res.id == it.id }
                if (entity != null) {
                    list.add(it)
                }
            }
        }
        ParkingLockFunctionAdapter(this, list)
    }

    /**
     * One dialog description shared by all confirm-then-send buttons. Its right button has no
     * action here: each button assigns rightClick just before showing it, so the send action is
     * always the one of the button tapped last. Cancel only dismisses, and back or an outside
     * touch cannot close it.
     */
    private val configDialog: DialogCommonEntity by lazy {
        DialogCommonEntity().apply {
            cancelable = false
            canceledOnTouchOutside = false
            title = getString(R.string.device_please_config)
            titleColor = ContextCompat.getColor(this@ParkingLockDetailActivity, R.color.color_text_normal)
            msg = getString(R.string.device_ask_for_control)
            msgColor = ContextCompat.getColor(this@ParkingLockDetailActivity, R.color.color_text_normal)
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
     * Registered as a property initializer, as the Activity Result API needs registration before
     * the activity is started. Only the photo and QR-code screens are launched through it, and any
     * result code other than RESULT_OK leaves the page as it is.
     */
    private val refreshLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // 是否需要刷新页面
            if (it.resultCode == RESULT_OK) {
                // Reloads with the same id; the new entity reaches the detail observer, which
                // redraws every row and repeats the Bluetooth setup.
                vm.getParkingLockDetail(deviceId)
            }
        }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_parking_lock_detail
    }

    override fun initUi() {
        showBack()
        showTitle(getString(R.string.device_details))
        // First access here creates the lazily filtered adapter.
        findViewById<RecyclerView>(R.id.rcv_function).adapter = functionAdapter
        // Four buttons per row, with vertical scrolling of the grid itself disabled so its rows
        // never scroll inside it.
        findViewById<RecyclerView>(R.id.rcv_function).layoutManager =
            object : GridLayoutManager(this, 4) {
                override fun canScrollVertically(): Boolean {
                    return false
                }
            }
        // Dispatches on the clicked entry's name resource. Navigation cases need the loaded
        // details and are silently ignored before they arrive. Dialog cases show configDialog at
        // once, after pointing its send button at this case's attribute write.
        functionAdapter.setOnRvItemClickListener { _, position ->
            functionAdapter.getItem(position)?.run {
                when (nameRes) {
                    // 巡查拍照
                    R.string.work_inspection_take_pic -> {
                        // Launched for a result so that a RESULT_OK return reloads the details.
                        // The whole entity goes along with the lot name; the type extra,
                        // TYPE_INSPECTION here and TYPE_ILLEGAL in the next case, is the only
                        // difference between the two photo buttons.
                        parkingLockDetails?.run {
                            val intent = Intent(this@ParkingLockDetailActivity, TakePictureActivity::class.java)
                            intent.putExtra("type", TakePictureActivity.TYPE_INSPECTION)
                            intent.putExtra("ParkingLotName", parkingLotName)
                            intent.putExtra("ParkingLockDetails", parkingLockDetails)
                            refreshLauncher.launch(intent)
                        }
                    }
                    // 违停拍摄
                    R.string.work_illegal_take_pic -> {
                        parkingLockDetails?.run {
                            val intent = Intent(this@ParkingLockDetailActivity, TakePictureActivity::class.java)
                            intent.putExtra("type", TakePictureActivity.TYPE_ILLEGAL)
                            intent.putExtra("ParkingLotName", parkingLotName)
                            intent.putExtra("ParkingLockDetails", parkingLockDetails)
                            refreshLauncher.launch(intent)
                        }
                    }
                    // 直接抬板
                    R.string.work_device_up_board -> {
                        // Writes boolean attribute 18 as true, while the down-board case below
                        // writes the same attribute as false. The write goes through the view
                        // model with the device's online flag. The dialog closes right after the
                        // call without waiting for the outcome, which arrives through
                        // sendAttributeResultLiveData.
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newBoolAttribute(18, true))
                            )
                            DialogUtil.dismissDialog()
                        }
                        // Shows configDialog as it stands, so rightClick has to be assigned before
                        // this call for the send button to carry this case's write.
                        DialogUtil.showCommonTipDialog(
                            this@ParkingLockDetailActivity,
                            configDialog
                        )
                    }
                    // 直接落板
                    R.string.work_device_down_board -> {
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newBoolAttribute(18, false))
                            )
                            DialogUtil.dismissDialog()
                        }
                        DialogUtil.showCommonTipDialog(
                            this@ParkingLockDetailActivity,
                            configDialog
                        )
                    }
                    // 扣费抬板
                    R.string.work_bill_up_board -> {
                        // Same confirm-and-send pattern on boolean attribute 44: true for this
                        // button, false for the re-up button below.
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newBoolAttribute(44, true))
                            )
                            DialogUtil.dismissDialog()
                        }
                        DialogUtil.showCommonTipDialog(
                            this@ParkingLockDetailActivity,
                            configDialog
                        )
                    }
                    R.string.work_bill_up_again_board -> {
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newBoolAttribute(44, false))
                            )
                            DialogUtil.dismissDialog()
                        }
                        DialogUtil.showCommonTipDialog(
                            this@ParkingLockDetailActivity,
                            configDialog
                        )
                    }
                    // 字符码管理
                    R.string.work_exchange_qrcode -> {
                        // Sends the parking id as a string plus the space number, QR code and id.
                        // Launched for a result, so a RESULT_OK return reloads the details and
                        // shows a changed code in the QR row.
                        parkingLockDetails?.run {
                            val intent = Intent(this@ParkingLockDetailActivity, ExchangeQRCodeActivity::class.java)
                            intent.putExtra("ParkingLotId", parkingId.toString())
                            intent.putExtra("ParkingSpaceNum", parkingNumber)
                            intent.putExtra("QRCodeNum", qrcode)
                            intent.putExtra("DeviceId", deviceId)
                            refreshLauncher.launch(intent)
                        }
                    }
                    // 安全升级-本地蓝牙版本
                    R.string.work_ble_upgrade -> {
                        parkingLockDetails?.run {
                            val intent = Intent(this@ParkingLockDetailActivity, FirmwareUpgradeActivity::class.java)
                            intent.putExtra("DeviceId", this@ParkingLockDetailActivity.deviceId)
                            intent.putExtra("VersionList", versionList as ArrayList<ParkingLockDetailEntity.FirmwareVersion>)
                            startActivity(intent)
                        }
                    }
                    // 设备参数
                    R.string.work_device_param -> {
                        // Besides the whole entity, the MAC and online flag go as separate extras.
                        // The id is qualified with the activity so the id from the intent is
                        // passed inside the entity's run scope. Started without a result, so
                        // changes made there are not reloaded here.
                        parkingLockDetails?.run {
                            val intent = Intent(
                                this@ParkingLockDetailActivity,
                                DeviceParamActivityV2::class.java
                            )
                            intent.putExtra("DeviceDetail", parkingLockDetails)
                            intent.putExtra("DeviceId", this@ParkingLockDetailActivity.deviceId)
                            intent.putExtra("Mac", bleMac)
                            intent.putExtra("IsOnline", online)
                            startActivity(intent)
                        }
                    }
                    // 地磁校准
                    R.string.device_geo_calibration -> {
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newByteAttribute(10, 1))
                            )
                            DialogUtil.dismissDialog()
                        }
                        DialogUtil.showCommonTipDialog(this@ParkingLockDetailActivity, configDialog)
                    }
                    // 设备复位
                    R.string.device_device_reset -> {
                        // Reset writes boolean attribute 23 as false, using the same confirm
                        // dialog flow as the board buttons.
                        configDialog.rightClick = View.OnClickListener {
                            vm.updateAttribute(
                                parkingLockDetails?.online,
                                listOf(TBAttribute.newBoolAttribute(23, false))
                            )
                            DialogUtil.dismissDialog()
                        }
                        DialogUtil.showCommonTipDialog(this@ParkingLockDetailActivity, configDialog)
                    }
                    R.string.work_device_restart -> {
                        playToast("重启设备开发中")
                    }

                    R.string.work_device_reconnect_service -> {
                        playToast("重连服务器开发中")
                    }

                    else -> {

                    }
                }
            }
        }
        // Each of these views routes its clicks to onClickView, which matches on the view id.
        findViewById<ItemSettingOption>(R.id.item_license_pic).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_state).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_volume_setting).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_more_option).setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        // Missing extras fall back to empty strings rather than failing. The load starts here, and
        // LiveData hands its latest value to an observer when observation starts, so the result is
        // shown whichever of initData and initLiveData runs first.
        parkingLotName = intent.getStringExtra("ParkingLotName") ?: ""
        deviceId = intent.getStringExtra("id") ?: ""
        vm.getParkingLockDetail(deviceId)
    }

    override fun initLiveData() {
        // Null emissions are ignored and leave the page as it was. Each non-null entity replaces
        // parkingLockDetails and redraws every row, so a reload after a child screen returns
        // refreshes the whole page.
        vm.detailLiveData.observe(this) {
            if (it != null) {
                parkingLockDetails = it
                showTitle(it.parkingNumber)
                // Bluetooth setup runs only when the entity has a MAC. The view model is prepared
                // with it, then permission is checked, and once permission is granted
                // getPermissionSuccess connects. This repeats on every detail emission.
                it.bleMac?.run {
                    vm.initBleOption(this@ParkingLockDetailActivity, it.bleMac!!)
                    checkBlePermission()
                }
                // Only online == 1 counts as online. Any other value shows the offline text, marks
                // the label selected for its offline styling, and sets the signal icon to level 0
                // instead of 4.
                findViewById<TextView>(R.id.tv_online).isSelected = it.online != 1
                findViewById<TextView>(R.id.tv_online).text =
                    if (it.online == 1) getString(R.string.device_online) else getString(R.string.device_offline)
                if (it.online == 1) {
                    findViewById<ImageView>(R.id.iv_4g).setImageLevel(4)
                } else {
                    findViewById<ImageView>(R.id.iv_4g).setImageLevel(0)
                }

                findViewById<TextView>(R.id.tv_car_state).isSelected = it.leisureFlag != 1
                // Branch order decides the label. leisureFlag 0 wins over any board state.
                // Otherwise boardStatus 4 gives parking, boardStatus 0 gives an empty label,
                // isUpReason gives manual up, and anything else gives automatic up. For example,
                // leisureFlag 1 with boardStatus 0 shows nothing, while leisureFlag 0 with
                // boardStatus 4 shows the empty-space label.
                findViewById<TextView>(R.id.tv_car_state).text = when {
                    it.leisureFlag == 0 -> {
                        getString(R.string.device_empty)
                    }

                    it.boardStatus == 4 -> {
                        getString(R.string.device_parking)
                    }

                    it.boardStatus == 0 -> {
                        ""
                    }

                    it.isUpReason -> {
                        getString(R.string.device_manual_up)
                    }

                    else -> {
                        getString(R.string.device_auto_up)
                    }
                }
                // Shows recorded only when photoFlag is 1, and the selected flag marks every other
                // value.
                findViewById<TextView>(R.id.tv_record_state).isSelected = it.photoFlag != 1
                findViewById<TextView>(R.id.tv_record_state).text =
                    if (it.photoFlag == 1) getString(R.string.device_recorded) else getString(R.string.device_unrecord)
                // Selected when normalFlag is 1. The text of this view comes from point 22 in the
                // point-data observer, not from the entity.
                findViewById<TextView>(R.id.tv_state).isSelected = it.normalFlag == 1
                findViewById<ItemSettingOption>(R.id.item_parking_lock_num).setRightText(if (it.sn.isNullOrBlank()) "--" else it.sn)
                // Overrides the title set above, falling back to -- when the number is blank.
                showTitle(if (it.parkingNumber.isNullOrBlank()) "--" else it.parkingNumber)
                findViewById<ItemSettingOption>(R.id.item_bt_mac).setRightText(it.bleMac ?: "--")
                findViewById<ItemSettingOption>(R.id.item_license_number).setRightText(it.plateNo ?: "--")
                // Plate colour codes 1 to 5 map to blue, yellow, green, white and black in that
                // order, and any other code shows --.
                findViewById<ItemSettingOption>(R.id.item_license_color).setRightText(
                    when (it.plateColor) {
                        1 -> {
                            getString(R.string.common_blue)
                        }

                        2 -> {
                            getString(R.string.common_yellow)
                        }

                        3 -> {
                            getString(R.string.common_green)
                        }

                        4 -> {
                            getString(R.string.common_white)
                        }

                        5 -> {
                            getString(R.string.common_black)
                        }

                        else -> {
                            "--"
                        }
                    }
                )
                // The code string is comma separated and shown one code per line, so A1,B2 becomes
                // A1 and B2 on two lines. A null code leaves the row empty rather than showing --.
                val qrcode = it.qrcode?.split(",")?.joinToString("\n") ?: ""
                findViewById<ItemSettingOption>(R.id.item_qrcode).setRightText(qrcode)
                // Only firmware types 1 and 2 have rows, and other types are skipped. If a type
                // appears twice, the later entry's version is the one left shown.
                it.versionList.forEach { version ->
                    when (version.firmwareType) {
                        1 -> {
                            findViewById<ItemSettingOption>(R.id.item_firmware_version_1).setRightText(
                                "V "+version.softVersion
                            )
                        }

                        2 -> {
                            findViewById<ItemSettingOption>(R.id.item_firmware_version_2).setRightText(
                                "V "+version.softVersion
                            )
                        }
                    }
                }

                // With pictures, the row becomes an underlined blue check link whose click is
                // handled in onClickView. Without them it shows -- in the normal colour, and a
                // click then opens nothing.
                if (!it.pictureList.isNullOrEmpty()) {
                    findViewById<ItemSettingOption>(R.id.item_license_pic).setRightText(Html.fromHtml("<u>${getString(R.string.common_check)}</u>"))
                    findViewById<ItemSettingOption>(R.id.item_license_pic).setRightTextColor(ContextCompat.getColor(this, R.color.color_text_blue))
                } else {
                    findViewById<ItemSettingOption>(R.id.item_license_pic).setRightText("--")
                    findViewById<ItemSettingOption>(R.id.item_license_pic).setRightTextColor(ContextCompat.getColor(this, R.color.color_text_normal))
                }
            }
        }
        // true shows the success toast; false dismisses the loading indicator before showing the
        // failure toast.
        vm.sendAttributeResultLiveData.observe(this) {
            if (it) {
                playToast(R.string.work_send_success)
            } else {
                dismissLoading()
                playToast(R.string.work_send_fail)
            }
        }

        // Any status other than STATE_CONNECTED shows the offline Bluetooth icon.
        vm.btConnectStatus.observe(this) {
            if (it != vm.STATE_CONNECTED) {
                findViewById<ImageView>(R.id.iv_bt).setImageResource(R.drawable.parking_device_bluetooth_icon_offline)
            } else {
                findViewById<ImageView>(R.id.iv_bt).setImageResource(R.drawable.parking_device_bluetooth_icon)
            }
        }
        // Each point is handled in its own try, so a value that fails to parse is logged and the
        // remaining points are still shown. Examples are non-numeric text for point 19 or an
        // updateTime that does not match the pattern. Rows are keyed by point index, and indexes
        // not listed leave the page untouched.
        vm.pointDataLiveData.observe(this) {
            var latest = 0L
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            it?.forEach {
                try {
                    Log.i("AttributeLog", "it.i == ${it.pointIndex} it.value = ${it.value}")
                    when (it.pointIndex) {
                        17 -> {
                            findViewById<ItemSettingOption>(R.id.item_volume_setting).setRightText(it.value)
                        }
                        22 -> {
                            findViewById<TextView>(R.id.tv_state).setText(it.getErrorMessage())
                        }
                        // Stored in thousandths and shown in amperes, so 2500 becomes 2.5A. The
                        // input dialog multiplies by 1000 on the way back.
                        19 -> {
                            findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).setRightText(
                                "${
                                    it.value.toDouble() / 1000
                                }A"
                            )
                        }
                        // Points 56 to 58 fill the three board angle rows. They and point 60 are
                        // written back through updateAttribute with the same indices.
                        56 -> {
                            findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).setRightText(it.value + "°")
                        }
                        57 -> {
                            findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).setRightText(it.value + "°")
                        }
                        58 -> {
                            findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).setRightText(it.value + "°")
                        }
                        60 -> {
                            if (it.value.toInt() == 1) {
                                findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).setRightText(
                                    it.value + "s"
                                )
                            }
                            findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).setRightText(it.value + "s")
                        }

                        // String.toBoolean is true only for the text true, in any case, so every
                        // other value shows the sleep label.
                        42 -> {
                            findViewById<ItemSettingOption>(R.id.item_work_state).setRightText(if (it.value.toBoolean()) getString(R.string.device_status_work) else getString(R.string.device_status_sleep))
                        }
                    }
                    // Parsed after the row update, so a timestamp that fails to parse is logged by
                    // the catch below while the row already shows the new value.
                    val time = sdf.parse(it.updateTime).time
                    if (time > latest) {
                        latest = time
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.i("AttributeLog", "${it.pointIndex} $e")
                }
            }

        }
    }


    private fun setShapeColor(color: Int, corners: FloatArray): GradientDrawable {
        val gradient = GradientDrawable()
        gradient.shape = GradientDrawable.RECTANGLE
        // 设置四个角的半径，顺序为左上，右上，右下，左下
        gradient.cornerRadii = corners
        gradient.setColor(color)
        return gradient
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            // Selected means expanded: the extra attribute block is shown with an up arrow and the
            // hide text. Toggling again hides it and restores the down arrow and the
            // more-attributes text.
            R.id.tv_more_option -> {
                val moreOption = findViewById<TextView>(R.id.tv_more_option)
                moreOption.isSelected = !moreOption.isSelected
                if (moreOption.isSelected) {
                    findViewById<LinearLayout>(R.id.more_attribute_layout).visible()
                    moreOption.text = getString(R.string.device_attribute_hide)
                    findViewById<TextView>(R.id.tv_more_option).right(R.drawable.baseline_keyboard_double_arrow_up_24)
                } else {
                    findViewById<LinearLayout>(R.id.more_attribute_layout).gone()
                    findViewById<TextView>(R.id.tv_more_option).right(R.drawable.baseline_keyboard_arrow_down_24)
                    moreOption.text = getString(R.string.device_more_attribute)
                }
            }

            R.id.item_license_pic -> {
                // Opens the gallery only for a non-empty list, and entries whose absoluteUrl is
                // null are left out of the urls extra.
                parkingLockDetails?.pictureList?.run {
                    if (isNotEmpty()) {
                        val urls = arrayListOf<String>()
                        forEach {
                            it.absoluteUrl?.run {
                                urls.add(this)
                            }
                        }
                        val intent = Intent(this@ParkingLockDetailActivity, MulPhotoShowActivity::class.java)
                        intent.putExtra("urls",urls)
                        startActivity(intent)
                    }
                }
            }
            R.id.tv_state -> {
                // The dialog opens only when the status text differs from the normal label. It
                // then repeats that text in red with a single acknowledge button.
                if (findViewById<TextView>(R.id.tv_state).text != getString(R.string.device_normal)) {
                    val dialogEntity = DialogCommonEntity().apply {
                        cancelable = false
                        canceledOnTouchOutside = false
                        title = getString(R.string.device_parking_space_status)
                        titleColor = ContextCompat.getColor(this@ParkingLockDetailActivity, R.color.color_text_normal)
                        msg = findViewById<TextView>(R.id.tv_state).text.toString()
                        msgColor = ContextCompat.getColor(this@ParkingLockDetailActivity, R.color.color_text_red)
                        msgGravity = Gravity.CENTER
                        leftBtnText = getString(R.string.common_i_know)
                        leftTextColorRes = R.color.color_text_blue
                        leftClick = View.OnClickListener {
                            DialogUtil.dismissDialog()
                        }
                    }
                    DialogUtil.showCommonTipDialog(this, dialogEntity)
                }
            }

            // The entered amperes are multiplied by 1000 and truncated to an int before being
            // written as a short to point 19, matching the thousandths shown by the point
            // observer; 2.5 becomes 2500. Null or non-numeric input throws and is swallowed,
            // leaving the dialog open. There is no range check in this dialog.
            R.id.item_max_locked_rotor_current -> {
                val dialogEntity = DialogCommonEntity().apply {
                    title = findViewById<ItemSettingOption>(R.id.item_max_locked_rotor_current).getLeftText()
                    leftBtnText = getString(R.string.cancel)
                    rightBtnText = getString(R.string.confirm)
                    inputType = 2
                    inputClick = object : DialogCommonEntity.OnInputClickListener {
                        override fun onLeft(text: String?) {
                            DialogUtil.dismissDialog()
                        }

                        override fun onRight(text: String?) {
                            try {
                                val value = text!!.toFloat() * 1000

                                vm.updateAttribute(parkingLockDetails?.online, listOf(TBAttribute.newShortAttribute(19, value.toInt())))
                                DialogUtil.dismissDialog()
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
                DialogUtil.showCommonInputDialog(this, dialogEntity)
            }
            // The angle rows use the row's label as the dialog title and accept 0 to 90. That
            // range fits a byte, so updateAttribute writes a byte attribute.
            R.id.item_board_max_rise_angle -> {
                val hint = findViewById<ItemSettingOption>(R.id.item_board_max_rise_angle).getLeftText()
                updateAttribute(56, hint, "0~90", 0, 90)
            }

            R.id.item_board_recovery_angle -> {
                val hint = findViewById<ItemSettingOption>(R.id.item_board_recovery_angle).getLeftText()
                updateAttribute(57, hint, "0~90",0, 90)
            }

            R.id.item_board_rise_center_angle -> {
                val hint = findViewById<ItemSettingOption>(R.id.item_board_rise_center_angle).getLeftText()
                updateAttribute(58, hint, "0~90",0, 90)
            }
            // Accepts 10 to 3600 seconds, and since 3600 is above 0xFF, updateAttribute writes a
            // short. Entering 5 shows the out-of-range toast, while 120 is sent.
            R.id.item_heartbeat_cycle -> {
                val hint = findViewById<ItemSettingOption>(R.id.item_heartbeat_cycle).getLeftText()
                updateAttribute(60, hint, "10~3600", 10, 3600)
            }
            // Accepts 1 to 10 and writes point 17 as a byte. Values outside that range are ignored
            // without a message and the dialog stays open, unlike updateAttribute, which shows a
            // toast.
            R.id.item_volume_setting -> {
                val dialogEntity = DialogCommonEntity().apply {
                    title = findViewById<ItemSettingOption>(R.id.item_volume_setting).getLeftText()
                    leftBtnText = getString(R.string.cancel)
                    rightBtnText = getString(R.string.confirm)
                    // 1-10
                    inputHint = "1-10"
                    inputType = 1
                    inputClick = object : DialogCommonEntity.OnInputClickListener {
                        override fun onLeft(text: String?) {
                            DialogUtil.dismissDialog()
                        }

                        override fun onRight(text: String?) {
                            try {
                                val value = text!!.toInt()
                                if (value in 1..10) {
                                    vm.updateAttribute(parkingLockDetails?.online, listOf(TBAttribute.newByteAttribute(17, value.toShort())))
                                    DialogUtil.dismissDialog()
                                }
                            } catch (_: Exception) {
                            }
                        }
                    }
                }
                DialogUtil.showCommonInputDialog(this, dialogEntity)
            }
        }
    }

    /**
     * Edits one byte attribute, or a short one when effectMax does not fit a byte. The value is
     * sent only when it lies in effectMin..effectMax inclusive; otherwise a toast is shown. range
     * is used only as the hint. Non-numeric input throws inside the try and is swallowed, null
     * text does nothing, and in both cases the dialog stays open.
     */
    private fun updateAttribute(pointIndex: Int, dialogTitle:String, range: String, effectMin: Int, effectMax: Int) {
        val dialogEntity = DialogCommonEntity().apply {
            title = dialogTitle
            leftBtnText = getString(R.string.cancel)
            rightBtnText = getString(R.string.confirm)
            inputHint = range
            inputType = 1
            inputClick = object : DialogCommonEntity.OnInputClickListener {
                override fun onLeft(text: String?) {
                    DialogUtil.dismissDialog()
                }

                override fun onRight(text: String?) {
                    try {
                        text?.let {
                            val value = it.toInt()
                            if (value in effectMin..effectMax) {
                                // The constructor depends on the range's upper bound, not on the
                                // entered value, so for the heartbeat row even 10 goes out as a
                                // short.
                                vm.updateAttribute(parkingLockDetails?.online, listOf(if (effectMax > 0xFF) TBAttribute.newShortAttribute(pointIndex, value) else TBAttribute.newByteAttribute(pointIndex, value.toShort())))
                                DialogUtil.dismissDialog()
                            } else {
                                playToast("输入值不在有效范围内")
                            }
                        }
                    } catch (_: Throwable) {
                    }
                }
            }
        }
        DialogUtil.showCommonInputDialog(this, dialogEntity)
    }


    /**
     * Runs on every destroy, including when no MAC ever started Bluetooth setup. It releases the
     * view model's Bluetooth option before disconnecting.
     */
    override fun onDestroy() {
        super.onDestroy()
        vm.releaseBle(this)
        vm.disconnect()
    }

    /**
     * Connects once the Bluetooth permission is granted. initBleOption has already given the view
     * model the lock's MAC, and the link state comes back through btConnectStatus.
     */
    override fun getPermissionSuccess(requestCode: Int) {
        vm.bleConnect()
    }

}
