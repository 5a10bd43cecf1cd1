/*
 * Shows a parking-lock device's details screen, with fixed fields taken from the launching Intent
 * and live readings taken from DeviceParamVM. initData copies the Intent extras into fields and
 * gives deviceId to the view model. initUi fills the header rows from the ParkingLockDetailEntity.
 * initLiveData subscribes to pointDataLiveData, then requests the point data. Each list the view
 * model emits goes through setPointData, which maps point indexes to rows and shows the newest
 * update time.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.text.TextUtils
import android.util.Log
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.ImageAndTextButton
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.work.DeviceParamVM
import com.velnotro.parking.iot.lib.vodata.getErrorMessage
import java.text.SimpleDateFormat
import java.util.Locale

class DeviceParamActivityV2 : BaseActivity<DeviceParamVM>() {

    /**
     * 1 shows online. Any other value shows offline, including the default 0 used when the extra
     * is missing.
     */
    private var isOnline = 0
    private lateinit var deviceId: String
    private lateinit var deviceDetailEntity: ParkingLockDetailEntity
    private lateinit var mac: String
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_param_v2
    }

    override fun initData() {
        super.initData()
        // Without the DeviceDetail extra, this returns before deviceId, mac and vm.deviceId are
        // set. initUi reads deviceDetailEntity, so the screen needs that extra.
        deviceDetailEntity =
            intent.getParcelableExtra<ParkingLockDetailEntity>("DeviceDetail") ?: return
        deviceId = intent.getStringExtra("DeviceId") ?: ""
        mac = intent.getStringExtra("Mac") ?: ""
        isOnline = intent.getIntExtra("IsOnline", 0)
        // The view model reads this id when getDevicePointData runs in initLiveData.
        vm.deviceId = deviceId
    }

    override fun initUi() {
        showTitle(getString(R.string.device_details))
        mTitleBar.setLeftDrawable(R.drawable.login_back_icon_black)
        findViewById<ImageAndTextButton>(R.id.tv_online).setButtonText(if (isOnline == 1) getString(R.string.device_online) else getString(R.string.device_offline))
        // A null or blank sn shows as "--". A null bleMac also falls back to "--", but an empty
        // one does not.
        findViewById<ItemSettingOption>(R.id.item_parking_lock_num).setRightText(
            if (deviceDetailEntity.sn.isNullOrBlank()) "--" else deviceDetailEntity.sn)
        findViewById<ItemSettingOption>(R.id.item_bt_mac).setRightText(
            deviceDetailEntity.bleMac ?: "--"
        )
        // Only firmware types 1 and 2 have rows, and any other type is ignored. If a type appears
        // twice, the later entry overwrites the earlier text.
        deviceDetailEntity.versionList.forEach {
            when (it.firmwareType) {
                1 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_1).setRightText("V " + it.softVersion)
                }
                2 -> {
                    findViewById<ItemSettingOption>(R.id.item_firmware_version_2).setRightText("V " + it.softVersion)
                }
            }
        }
    }

    override fun initLiveData() {
        // Each emitted list renders again. A row whose index is missing from a later list keeps
        // its earlier text.
        vm.pointDataLiveData.observe(this) {
            setPointData(it)
        }
        vm.getDevicePointData()
    }

    private fun setPointData(data: List<PointDataEntity>) {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        // This stays 0 when the list is empty or when no item's updateTime parses, and the
        // last-upload row then shows "--".
        var lastUpdateTime = 0L
        for (item in data) {
            // A failure in one item, such as a non-numeric value or an updateTime that won't
            // parse, is logged and skipped, so the other items still render. If the row conversion
            // throws, that item's time is not counted.
            try {
                when (item.pointIndex) {
                    1 -> {
                        findViewById<ItemSettingOption>(R.id.item_parking_space_status).setRightText(
                            when (item.value.takeLast(2).toInt()) {
                                0 -> getString(R.string.device_empty)
                                1 -> getString(R.string.device_full)
                                else -> getString(R.string.device_exception)
                            }
                        )
                    }
                    2 -> findViewById<ItemSettingOption>(R.id.item_car_parking_time).setRightText("${item.value}" + "min")
                    3 -> findViewById<ItemSettingOption>(R.id.item_free_parking_time).setRightText("${item.value}" + "min")
                    12 -> findViewById<ItemSettingOption>(R.id.item_battery_charge_status).setRightText(
                        getString(
                            if (item.value.toBoolean()) R.string.device_charging else R.string.device_unchanged
                        )
                    )
                    13 -> findViewById<ItemSettingOption>(R.id.item_battery_level).setRightText("${item.value}" + "%")
                    22 -> {
                        findViewById<ItemSettingOption>(R.id.item_fault_code).setRightText(item.getErrorMessage())
                    }
                    30 -> {
                        // The raw value is divided by 1000, so "1500" shows "1.5A".
                        findViewById<ItemSettingOption>(R.id.item_up_board_current).setRightText("${item.value.toDouble() / 1000}" + "A")
                    }
                    31 -> {
                        findViewById<ItemSettingOption>(R.id.item_down_board_current).setRightText("${item.value.toDouble() / 1000}" + "A")
                    }
                    14 -> {
                        val voltage = if (TextUtils.isEmpty(item.value)) {
                            "0.0"
                        } else {
                            // The raw value counts tenths, so "125" shows "12.5V", while an empty
                            // value shows "0.0V".
                            String.format(Locale.getDefault(), "%.1f", item.value.toInt() * 0.1f)
                        }
                        findViewById<ItemSettingOption>(R.id.item_battery_voltage).setRightText("${voltage}" + "V")
                    }
                    52 -> {
                        findViewById<ItemSettingOption>(R.id.item_sensor_radar_data1).setRightText(item.value)
                    }
                    53 -> {
                        findViewById<ItemSettingOption>(R.id.item_sensor_radar_data2).setRightText(item.value)
                    }
                    54 -> {
                        findViewById<ItemSettingOption>(R.id.item_sensor_geomagnetic_data).setRightText(
                            item.value
                        )
                    }
                    55 -> {
                        findViewById<ItemSettingOption>(R.id.item_sensor_ir_data).setRightText(item.value)
                    }
                    56 -> {
                        findViewById<ItemSettingOption>(R.id.item_lock_max_board_angle).setRightText("${item.value}°")
                    }
                    69 -> {
                        findViewById<ItemSettingOption>(R.id.item_board_real_angle).setRightText("${item.value}°")
                    }
                }
                // This runs for every index, including indexes with no row, so any point can
                // advance the latest time.
                val itemTime = sdf.parse(item.updateTime).time
                if (itemTime > lastUpdateTime) {
                    lastUpdateTime = itemTime
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Log.i("AttributeLog", item.pointIndex.toString() + " " + e)
            }
        }
        if (lastUpdateTime == 0L) {
            findViewById<ItemSettingOption>(R.id.item_last_upload_time).setRightText("--")
        } else {
            findViewById<ItemSettingOption>(R.id.item_last_upload_time).setRightText(
                sdf.format(
                    lastUpdateTime
                )
            )
        }
    }

    /**
     * Turns a fault value made of two-digit slots into a joined text of fixed messages, one per
     * slot that holds a known code.
     */
    private fun splitErrorText(it: PointDataEntity): String {
        val sb = StringBuilder()
        // Insert a space after every two characters (except at the end), then split on spaces
        val result = Regex(".{2}(?!$)").replace(it.value, "$0 ").split(" ")
        // For example, "010203" becomes "01 02 03" and then ["01", "02", "03"]. An odd-length
        // value such as "01020" ends with the one-character piece "0".
        for ((index, i) in result.withIndex()) {
            // The position picks the fault group, and the parsed number picks the message within
            // it. A zero, an unlisted code or a position past 5 adds nothing. A non-numeric pair
            // makes toInt throw, and the throw is not caught here.
            when (index) {
                0 -> {
                    when (i.toInt()) {
                        1 -> {
                            sb.append("水位传感器故障，")
                        }
                    }
                }
                1 -> {
                    when (i.toInt()) {
                        1 -> {
                            sb.append("升板短时过流，")
                        }
                        2 -> {
                            sb.append("降板短时过流，")
                        }
                    }
                }
                2 -> {
                    when (i.toInt()) {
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
                3 -> {
                    when (i.toInt()) {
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
                4 -> {
                    when (i.toInt()) {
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
                5 -> {
                    when (i.toInt()) {
                        1 -> {
                            sb.append("串口异常，")
                        }
                    }
                }
            }
        }
        // Returns an empty string when no slot holds a known code.
        return sb.toString()
    }
}
