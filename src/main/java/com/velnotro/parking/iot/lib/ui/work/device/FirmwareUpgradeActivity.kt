/*
 * Shows whether a firmware upgrade is available for one device and runs it on request. initData
 * reads the device id and the device's current firmware versions from the intent. It then asks
 * FirmwareUpgradeVm for the upgrade version and registers a BLE listener, which onDestroy removes.
 * The vm's LiveData drive the screen: the version result shows either the upgrade offer or a
 * no-task message, progress updates the bar, and the final update value picks the success or
 * failure panel. The upgrade button acts only after a version has arrived, since it reads the
 * stored firmwareUpdateVersion.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.httplib.entity.FirmwareUpdateVersion
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.work.FirmwareUpgradeVm

class FirmwareUpgradeActivity: BaseActivity<FirmwareUpgradeVm>() {

    /**
     * Must arrive as a parcelable list extra, because the !! in initData throws if it is missing.
     * It is read only to find the entry whose firmwareType matches the offered firmware.
     */
    private lateinit var versionList: ArrayList<ParkingLockDetailEntity.FirmwareVersion>

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_firmware_upgrade
    }

    override fun initData() {
        super.initData()
        // A missing id becomes an empty string, which is still passed on to getUpgradeVersion.
        val deviceId = intent.getStringExtra("DeviceId") ?: ""
        versionList = intent.getParcelableArrayListExtra("VersionList")!!
        vm.getUpgradeVersion(deviceId)
        vm.registerBleListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        vm.unRegisterBleListenr()
    }

    override fun initUi() {
        showTitle(getString(R.string.work_ble_upgrade))
        showLeft(R.drawable.login_back_icon_black)
        findViewById<TextView>(R.id.btn_upgrade).setOnClickListener(this)
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.btn_upgrade -> {
                // Does nothing until the version observer has stored a non-null result. Null
                // package fields become the text null through toString, and a null packageType
                // becomes 0.
                firmwareUpdateVersion?.let { fuv->
                    findViewById<TextView>(R.id.tv_warning).visibility = View.GONE
                    findViewById<TextView>(R.id.btn_upgrade).visibility = View.GONE
                    findViewById<Group>(R.id.layout_upgrade_progress).visibility = View.VISIBLE
                    vm.downloadInstall(
                        fuv.firmwareUpdatePackage?.filePath.toString(),
                        fuv.firmwareUpdatePackage?.name.toString(),
                        fuv.firmwareUpdatePackage?.fileMd5.toString(),
                        fuv.firmwareUpdatePackage?.packageType ?: 0
                    )
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Set on every emission of firmwareUpdateVersionLivedata, including null when there is no
     * upgrade task.
     */
    private var firmwareUpdateVersion: FirmwareUpdateVersion? = null

    override fun initLiveData() {
        vm.firmwareUpdateVersionLivedata.observe(this) { v: FirmwareUpdateVersion? ->
            firmwareUpdateVersion = v
            findViewById<LinearLayout>(R.id.layout_checking_upgrade).visibility = View.GONE
            if (v != null) {
                findViewById<ConstraintLayout>(R.id.layout_upgrade).visibility = View.VISIBLE
                // If firmwareUpdateTask is null, string concatenation appends the text null after
                // the colon.
                findViewById<TextView>(R.id.tv_newest_version).text = getString(R.string.device_newest_version) + ":" + v.firmwareUpdateTask?.endVersion
                findViewById<TextView>(R.id.tv_message).text = v.firmwareUpdateTask?.remark
                // When several entries share the firmware type, the last one's softVersion is
                // shown. With no match, the current-version text keeps its layout value.
                versionList.forEach { fv->
                    if(v.productFirmwareType.serialNumber == fv.firmwareType) {
                        findViewById<TextView>(R.id.tv_current_version).text = getString(R.string.device_current_version) + ":" + fv.softVersion
                    }
                }
            } else {
                findViewById<LinearLayout>(R.id.layout_result).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.parking_device_upgrade_success)
                findViewById<TextView>(R.id.tv_result_message).text = getString(R.string.device_no_upgrade_mission)
            }
        }
        // A value of 45 sets the bar to 45 and the label to 45%, and null values are skipped.
        vm.progressValue.observe(this) {
            it?.let { p ->
                findViewById<ProgressBar>(R.id.upgrade_progress).progress = p
                findViewById<TextView>(R.id.tv_progress).text = "$p%"
            }
        }

        vm.updateValue.observe(this) {
            // 0 shows the success icon. Every other value shows the failure panel and brings back
            // the warning and the upgrade button, so the upgrade can be started again.
            if (it == 0) {
                findViewById<ConstraintLayout>(R.id.layout_upgrade).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_result).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.parking_device_upgrade_success)
                findViewById<TextView>(R.id.tv_result_message).text = getString(R.string.device_no_upgrade_mission)
            } else {
                findViewById<Group>(R.id.layout_upgrade_message).visibility = View.GONE
                findViewById<Group>(R.id.layout_upgrade_progress).visibility = View.GONE
                findViewById<TextView>(R.id.tv_warning).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btn_upgrade).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.layout_result).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_result).setImageResource(R.drawable.parking_device_upgrade_fail)
                findViewById<TextView>(R.id.tv_result_message).text = getString(R.string.device_upgrade_fail)
            }
        }
    }
}
