/*
 * Gates location and Bluetooth runtime permissions for subclass activities. Callers start with
 * checkBlePermission or checkLocationPermission, which request through permissionsManager with one
 * shared callback; that callback stores the outcome in SPHelper and then forwards to
 * getPermissionSuccess or getPermissionFailure. The flag isCheckPermissionIng blocks overlapping
 * checks until the callback fires or a settings dialog button is tapped. When location was refused
 * earlier and no rationale is due, a settings dialog is shown instead of a new request, and after
 * a location grant a second dialog points to location settings if GPS is off.
 */
package com.velnotro.parking.base

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SPHelper
import com.velnotro.parking.reslib.R

/**
 * 描述：前台定位权限检查必要界面
 */
abstract class BaseNeedLocationActivity<T : BaseViewModel> : BaseActivity<T>() {
    /**
     * Request code that the callback matches to tell location results from Bluetooth ones, so it
     * must differ from the Bluetooth code.
     */
    protected val PERMISSION_REQUEST_CODE_LOCALTION = 99 //定位权限

    /**
     * Request code for the Android 12 and later Bluetooth permission request.
     */
    protected val PERMISSION_REQUEST_CODE_BLUTOOTH = 11 //蓝牙权限

    /**
     * Filled once by initLocationPermissionData; its agree button requests both location
     * permissions again.
     */
    private var locationPermissionData: DialogCommonEntity? = null

    /**
     * Settings-redirect dialog data, created on first need and reused after that.
     */
    private var permissionData: DialogCommonEntity? = null

    /**
     * Dialog data shown when location is granted but GPS is off, created once and reused.
     */
    private var gpsData: DialogCommonEntity? = null

    /**
     * True from the start of a check until its callback runs or a settings dialog button clears
     * it, so a second check in that window returns at once.
     */
    private var isCheckPermissionIng = false

    override fun initUi() {
    }

    override fun initData() {
    }

    /**
     * 是否拥有定位权限
     */
    protected fun isHaveLocationPermission(): Boolean {
        // Only fine location is tested, so a user who granted just coarse location gets false.
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 检测蓝牙权限是否开启
     */
    protected fun checkBlePermission() {
        // From Android 12 (S) Bluetooth scanning has its own BLUETOOTH_* runtime permissions; on
        // earlier versions scanning needs location permission, so the location flow is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            checkBluetoothPermission()
        } else {
            checkLocationPermission()
        }
    }

    /**
     * 检测定位权限是否开启
     */
    protected fun checkLocationPermission() {
        if (isCheckPermissionIng) {
            return
        }
        isCheckPermissionIng = true
        // No rationale plus a denied permission means either it was never asked or it was refused
        // permanently; the stored flag below tells the two apart.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            && ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_DENIED
        ) {
            //这里有2种情况，第一次申请权限会走这个，第2种就是用户禁止了这个权限
            //第一种判断是否是第一次申请，如果是直接申请权限
            if (SPHelper.getBoolean("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)) {
                // The stored flag defaults to true, so the first check requests directly; a
                // refusal stores false, so a later check with no rationale shows the settings
                // dialog.
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_LOCALTION,
                    requestPermissionCallBack,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
                return
            }
            // isCheckPermissionIng stays true here until one of the dialog's buttons clears it.
            initPermissionDialogData()
            permissionData!!.msg =  getString(R.string.user_location_permission_tip2)
            DialogUtil.showCommonTipDialog(this, permissionData!!)
            return
        }
        // Reached when a rationale is due after a single refusal, or when the permission is
        // already granted; the result comes back through the shared callback.
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_LOCALTION,
            requestPermissionCallBack,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
        )
    }

    /**
     * 检测蓝牙权限是否开启
     */
    protected fun checkBluetoothPermission() {
        // Shares the flag with the location check, so neither kind of check starts while the other
        // is pending.
        if (isCheckPermissionIng) {
            return
        }
        isCheckPermissionIng = true
        permissionsManager?.requestPermissions(
            PERMISSION_REQUEST_CODE_BLUTOOTH,
            requestPermissionCallBack,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE
        )
    }

    /**
     * Does nothing by default; it runs after the stored flag has been set to false.
     */
    open fun getPermissionFailure(requestCode: Int) {

    }

    /**
     * Runs for every successful request, including a location grant with GPS off, right after the
     * GPS dialog is shown.
     */
    abstract fun getPermissionSuccess(requestCode: Int)

    /**
     * One callback instance serves every request in this class, and requestCode picks the branch.
     */
    protected val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {
            override fun onPermissionsSuccess(requestCode: Int) {
                // The flag is cleared first so the subclass handler can start another check.
                isCheckPermissionIng = false
                if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                    SPHelper.put("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", true)
                    // A grant alone is not enough to get a position with GPS off, so the dialog
                    // offers location source settings.
                    if (!permissionsManager?.isGPSOpen()!!) {
                        //gps没开启
                        initGpsDialogData()
                        DialogUtil.showCommonTipDialog(this@BaseNeedLocationActivity, gpsData!!)
                    }
                } else if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
                    // The Bluetooth key is written here and on failure but is not read in this
                    // class.
                    SPHelper.put("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION", true)
                }
                getPermissionSuccess(requestCode)
            }

            override fun onPermissionsFailure(requestCode: Int, failPermission: List<String>?) {
                isCheckPermissionIng = false
                if (requestCode == PERMISSION_REQUEST_CODE_LOCALTION) {
                    // Storing false sends the next no-rationale location check to the settings
                    // dialog rather than a new request.
                    SPHelper.put("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_LOCATION_PERMISSION", false)
                } else if (requestCode == PERMISSION_REQUEST_CODE_BLUTOOTH) {
                    SPHelper.put("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_BLUETOOTH_PERMISSION", false)
                }
                getPermissionFailure(requestCode)
            }
        }


    /**
     * Builds the agree dialog once; its message fills the format placeholder with the app_name_ny
     * string.
     */
    private fun initLocationPermissionData() {
        if (locationPermissionData != null) return
        locationPermissionData = DialogCommonEntity().apply {
            title = getString(R.string.tips_common)
            msg = String.format(
                getString(R.string.user_location_permission_tip),
                getString(R.string.app_name_ny)
            )
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.user_agree)
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                permissionsManager?.requestPermissions(
                    PERMISSION_REQUEST_CODE_LOCALTION,
                    requestPermissionCallBack,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                )
            }
        }
    }

    private fun initPermissionDialogData() {
        // Both buttons clear isCheckPermissionIng, because no permission callback follows on this
        // path.
        if (permissionData != null) return
        permissionData = DialogCommonEntity().apply {
            title = getString(R.string.tips_common)
            msg =  getString(R.string.user_location_permission_tip2)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            rightBtnText = getString(R.string.set_now)
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                isCheckPermissionIng = false
            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                isCheckPermissionIng = false
                val intent =
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                // A package URI with this app's own name opens its detail page in system settings,
                // where the user can grant the permission by hand.
                val uri = Uri.parse("package:" + this@BaseNeedLocationActivity.packageName)
                intent.data = uri
                startActivity(intent)
            }
        }
    }

    private fun initGpsDialogData() {
        // This dialog does not touch the flag, because the success callback has already cleared
        // it.
        if (gpsData != null) return
        gpsData = DialogCommonEntity().apply {
            title = getString(R.string.tips_common)
            msg =  getString(R.string.user_location_permission_tip2)
            msgGravity = Gravity.CENTER
            leftBtnText = getString(R.string.cancel)
            rightBtnText = getString(R.string.go_setting)
            leftClick = View.OnClickListener {
                DialogUtil.dismissDialog()
            }
            rightClick = View.OnClickListener {
                DialogUtil.dismissDialog()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivityForResult(intent, 0)
            }
        }
    }


}
