/*
 * Lets a worker register a parking device by choosing a parking lot and entering a parking space
 * number, a lock number and up to three QR codes, then submitting them through DeviceInputVM. At
 * startup it reads an optional lot id from the intent, creates the AMap location client, requests
 * location permissions and asks the view model for the lot list; a granted permission starts
 * continuous location. The first location fix with a non-blank address and the arrival of the lot
 * list both try to match the position against each lot's geofence. Whichever of the two comes
 * second fills in the lot when no id is set yet. The fields parkingLotId and mlocation are shared
 * by the observers, the save button, the lot picker and the position row.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonWheelData
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.ui.work.DeviceLocationActivity
import com.velnotro.parking.iot.lib.vm.work.DeviceInputVM

/**
 * Acts as its own location listener; the client is destroyed after the first accepted fix, so
 * location is obtained only once per screen.
 */
class DeviceEnterActivity : BaseActivity<DeviceInputVM>(), AMapLocationListener {


    /**
     * Null until initLocation runs and null again once the first accepted fix destroys it, so a
     * later startLocation call does nothing.
     */
    private var mLocationClient: AMapLocationClient? = null

    /**
     * Position from the last accepted fix; while null, the position row ignores taps and the
     * lot-list observer skips the geofence match.
     */
    private var mlocation: Location? = null

    /**
     * An empty string means no lot is chosen. It is set from the intent extra, a geofence match or
     * the picker dialog, and save refuses to run while it is empty.
     */
    private lateinit var parkingLotId: String


    /**
     * Keeps everything after the full-width "ID：" marker in the scanned text, for example "LOCK
     * ID：8801" gives "8801"; anything without the marker is rejected with a toast.
     */
    private val parkingLockLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val parkingSpaceCode = parseDeviceCode(result.data, "ID：")
                if (parkingSpaceCode.isNotEmpty()) {
                    findViewById<InputLayoutView>(R.id.input_parking_lock_num).setText(
                        parkingSpaceCode
                    )
                } else {
                    playToast(R.string.work_id_invalid)
                }
            }
        }

    /**
     * The three QR launchers differ only in the field they fill; each uses the default "?code="
     * prefix, so "x?code=1234567890" yields "1234567890".
     */
    private val qrcodeLockLauncher1 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val parkingSpaceCode = parseDeviceCode(result.data)
                if (parkingSpaceCode.isNotEmpty()) {
                    findViewById<InputLayoutView>(R.id.input_code_num1).setText(parkingSpaceCode)
                } else {
                    playToast(R.string.work_qrcode_error)
                }
            }
        }

    private val qrcodeLockLauncher2 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val parkingSpaceCode = parseDeviceCode(result.data)
                if (parkingSpaceCode.isNotEmpty()) {
                    findViewById<InputLayoutView>(R.id.input_code_num2).setText(parkingSpaceCode)
                } else {
                    playToast(R.string.work_qrcode_error)
                }
            }
        }

    private val qrcodeLockLauncher3 =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val parkingSpaceCode = parseDeviceCode(result.data)
                if (parkingSpaceCode.isNotEmpty()) {
                    findViewById<InputLayoutView>(R.id.input_code_num3).setText(parkingSpaceCode)
                } else {
                    playToast(R.string.work_qrcode_error)
                }
            }
        }


    /**
     * Reads the "QRCodeText" extra; a null intent or a missing extra becomes "". Returns the text
     * after the first occurrence of the prefix up to the end, so trailing parameters stay in, e.g.
     * "a?code=12&b=3" gives "12&b=3". A prefix at the very end also yields "", which the callers
     * treat as invalid.
     */
    private fun parseDeviceCode(intent: Intent?, codePrefix: String = "?code=") : String{
        val resultEntity = intent?.getStringExtra("QRCodeText") ?: ""
        return if(resultEntity.contains(codePrefix)){
            resultEntity.substring(resultEntity.indexOf(codePrefix) + codePrefix.length, resultEntity.length)
        }else{
            ""
        }
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_enter
    }

    override fun initData() {
        super.initData()

        // A missing extra becomes empty, which leaves the lot to be found by location or picked by
        // hand.
        parkingLotId = intent.getStringExtra("ParkingLotId") ?: ""

        // The client must exist before the permission callback can call startLocation, so this
        // runs before the request.
        initLocation()

        Log.i("LocationLog", "requestPermissions")
        permissionsManager = PermissionsManager(this@DeviceEnterActivity)
        // Request code 1 is the only code the success callback acts on.
        permissionsManager?.requestPermissions(
                1, requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION//定位
                , Manifest.permission.ACCESS_FINE_LOCATION //定位
            )

        // The list arrives through parkingLotLivaData and is handled by the observer set in
        // initLiveData.
        vm.getParkingLot()
    }


    private fun initLocation() {
        //初始化client
        mLocationClient = AMapLocationClient(applicationContext)
        mLocationClient?.setLocationListener(this)
    }


    fun startLocation() {
        //设置定位参数
        mLocationClient?.setLocationOption(getOption())
        // 启动定位
        mLocationClient?.startLocation()
    }

    /**
     * Continuous mode with a 5000 ms interval matters because fixes without an address are
     * skipped. The client keeps reporting until one with an address arrives, and then it is
     * destroyed.
     */
    private fun getOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mOption.httpTimeOut = 10000
        mOption.isNeedAddress = true
        mOption.isLocationCacheEnable = true
        mOption.isOnceLocation = false
        mOption.interval = 5000
        return mOption
    }


    private val requestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            Log.i("DeviceEnterActivity", "onPermissionsSuccess $requestCode")
            if (requestCode == 1) {
                startLocation()
            }
        }

        // Location never starts in this case, so the lot must be picked by hand and the position
        // row stays inert.
        override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>?) {
            Log.i("LocationLog", "onPermissionsFailure")
            playToast(R.string.no_location_permission_tips)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Null-safe because the client may already have been destroyed and cleared after the first
        // accepted fix.
        mLocationClient?.onDestroy()
    }


    override fun initLiveData() {

        // A non-null result counts as a successful save and closes the screen.
        vm.enterResultLiveData.observe(this) {
            if (it != null) {
                playToast(R.string.common_save_success)
                finish()
            }
        }

        vm.parkingLotLivaData.observe(this) {
            // With no lot id, a match is only possible if a fix already exists; otherwise
            // onLocationChanged does the match when the fix comes.
            if (TextUtils.isEmpty(parkingLotId)) {
                if (mlocation != null && it != null) {
                    for (item in it) {
                        if (item.latitude != null && item.longitude != null && item.geofencingRadius != null) {
                            val lotLocation = Location("Lot")
                            lotLocation.latitude = item.latitude!!
                            lotLocation.longitude = item.longitude!!
                            val dist = mlocation!!.distanceTo(lotLocation)
                            // distanceTo gives metres and the check is strict. For a radius of
                            // 200, a distance of 150 matches and exactly 200 does not. The loop
                            // does not stop at a match, so when geofences overlap, the last
                            // matching lot in the list wins.
                            if (dist < item.geofencingRadius!!) {
                                findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setRightText(
                                    item.parkingName
                                )
                                parkingLotId = item.id
                            }
                        }
                    }
                }
            } else {
                // The given id is only used to show the lot's name; if the id is not in the list,
                // the label stays unset but the id is still kept for saving.
                if (it != null) {
                    for (item in it) {
                        if (item.id == parkingLotId) {
                            findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setRightText(
                                item.parkingName
                            )
                        }
                    }
                }
            }
        }

    }


    override fun initUi() {
        showBack()
        showTitle(getString(R.string.work_device_enter))

        // The leading asterisk is passed with a red colour value to mark the field as required;
        // the same pattern repeats for the other required fields.
        findViewById<ItemSettingOption>(R.id.item_position).setLeftText(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_parking_space_position),
                "*",
                "#FF4D4D"
            ))
        findViewById<ItemSettingOption>(R.id.item_position).setRightImageRes(R.drawable.add_search_icon)


        findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setLeftText(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_parking_lot),
                "*",
                "#FF4D4D"
            )
        )



        findViewById<InputLayoutView>(R.id.input_parking_space_num).setHint(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_parking_space_number),
                "*",
                "#FF4D4D"
            )
        )
        findViewById<InputLayoutView>(R.id.input_parking_lock_num).setHint(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_parking_lock_num),
                "*",
                "#FF4D4D"
            )
        )

        // The scanner result comes back through parkingLockLauncher, which fills this field.
        findViewById<InputLayoutView>(R.id.input_parking_lock_num).setScanListener {
            parkingLockLauncher.launch(Intent(this, ScanActivity::class.java))
        }

        findViewById<InputLayoutView>(R.id.input_code_num1).setHint(
            StringDesignUtil.getSpanned(
                "*" + getString(R.string.work_qrcode_num),
                "*",
                "#FF4D4D"
            )
        )
        findViewById<InputLayoutView>(R.id.input_code_num1).setScanListener {
            // 打开扫码界面
            qrcodeLockLauncher1.launch(Intent(this, ScanActivity::class.java))
        }
        findViewById<InputLayoutView>(R.id.input_code_num2).setScanListener {
            qrcodeLockLauncher2.launch(Intent(this, ScanActivity::class.java))
        }
        findViewById<InputLayoutView>(R.id.input_code_num3).setScanListener {
            qrcodeLockLauncher3.launch(Intent(this, ScanActivity::class.java))
        }



        // Checks run in order and stop at the first failure: lot, space number, lock number, then
        // the QR codes. A null getText counts as blank because null?.isBlank() != false is true.
        findViewById<TextView>(R.id.btn_save).setOnClickListener {
            if (TextUtils.isEmpty(parkingLotId)) {
                playToast(R.string.work_parking_lot)
                return@setOnClickListener
            }

            if (findViewById<InputLayoutView>(R.id.input_parking_space_num).getText()
                    ?.isBlank() != false
            ) {
                playToast(R.string.work_please_enter_parking_space_number)
                return@setOnClickListener
            }

            if (findViewById<InputLayoutView>(R.id.input_parking_lock_num).getText()
                    ?.isBlank() != false
            ) {
                playToast(R.string.work_please_enter_parking_lock_num)
                return@setOnClickListener
            }

            if (findViewById<InputLayoutView>(R.id.input_code_num1).getText()
                    ?.isBlank() != false
            ) {
                playToast(R.string.work_please_enter_qrcode_num)
                return@setOnClickListener
            }

            // QR code 1 must be exactly 10 characters; a wrong length here shows the "please
            // enter" toast rather than the length toast. Codes 2 and 3 may be blank, but when
            // filled they must also be 10 characters. For example, code1 "1234567890", code2 blank
            // and code3 "12345" stops with the length toast.
            if (findViewById<InputLayoutView>(R.id.input_code_num1).getText()?.length == 10){
                if (findViewById<InputLayoutView>(R.id.input_code_num2).getText()?.isBlank() != false || findViewById<InputLayoutView>(R.id.input_code_num2).getText()?.length == 10){
                    if (findViewById<InputLayoutView>(R.id.input_code_num3).getText()?.isBlank() != false || findViewById<InputLayoutView>(R.id.input_code_num3).getText()?.length == 10){
                        vm.deviceEnter(
                            parkingLotId,
                            findViewById<InputLayoutView>(R.id.input_parking_space_num).getText(),
                            findViewById<InputLayoutView>(R.id.input_parking_lock_num).getText(),
                            findViewById<InputLayoutView>(R.id.input_code_num1).getText(),
                            findViewById<InputLayoutView>(R.id.input_code_num2).getText(),
                            findViewById<InputLayoutView>(R.id.input_code_num3).getText()
                        )
                    }else{
                        playToast(R.string.work_qrcode_length_mast_10)
                    }
                }else{
                    playToast(R.string.work_qrcode_length_mast_10)
                }
            }else{
                playToast(R.string.work_please_enter_qrcode_num)
            }

        }

        // Both rows pass this activity as the click listener, so their clicks arrive in
        // onClickView.
        findViewById<ItemSettingOption>(R.id.item_position).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setOnClickListener(this)

    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.item_position -> {
                // Without a fix, tapping the position row does nothing.
                if (mlocation != null) {
                    startActivity(
                        Intent(
                            this,
                            DeviceLocationActivity::class.java
                        ).putExtra("latitude", mlocation?.latitude)
                            .putExtra("longitude", mlocation?.longitude)
                    )
                }
            }
            R.id.item_parking_lot_name -> {
                // Uses the current LiveData value; before the list arrives it is null and the tap
                // is ignored.
                val parkingLotEntityList = vm.parkingLotLivaData.value
                if (parkingLotEntityList != null) {
                    val parkingLotNameList = ArrayList<String>()
                    for (item in parkingLotEntityList) {
                        parkingLotNameList.add(item.parkingName)
                    }

                    val data = DialogCommonWheelData()
                    data.title = getString(R.string.work_parking_lot)
                    // Names were added in the same order as the entities, so the wheel index picks
                    // the matching entity; selectedOption is read when the button is clicked, not
                    // when the lambda is built.
                    data.rightClick = OnSingleClickListener.OnSingleClickListener2 {
                        DialogUtil.dismissDialog()
                        val item = parkingLotEntityList[data.selectedOption]
                        findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setRightText(item.parkingName)
                        parkingLotId = item.id
                    }
                    // Starts the wheel on the first lot, even if another lot is already chosen.
                    data.selectedOption = 0
                    data.options = parkingLotNameList
                    DialogUtil.showBottomWheelDialog(
                        this, data
                    )
                }
            }
        }
    }

    /**
     * Each callback logs the error code and address first, whether the fix succeeded or failed.
     */
    override fun onLocationChanged(aMapLocation: AMapLocation?) {

        val errorCode = aMapLocation?.errorCode
        val errorMessage = aMapLocation?.errorInfo
        val address = aMapLocation?.address
        Log.e("DeviceEnterActivity", "aMapLocation:$errorCode errorMessage:$errorMessage ,address:$address")
        if (aMapLocation != null && aMapLocation.errorCode == 0) {
            // A successful fix without an address is ignored entirely: mlocation stays unchanged
            // and the client keeps running for the next interval.
            if (aMapLocation.address.isNullOrBlank()) {
                return
            }

            findViewById<ItemSettingOption>(R.id.item_position).setRightText(aMapLocation.description)

            // The provider name is only a label; only latitude and longitude are used for distance
            // checks and for the position screen.
            mlocation = Location("My")

            mlocation!!.latitude = aMapLocation.latitude
            mlocation!!.longitude = aMapLocation.longitude

            //更换停车场ID，不做处理直接走选定的停车场
            if(TextUtils.isEmpty(parkingLotId)){
                // Same geofence match as the lot-list observer, covering the case where the list
                // arrived before the fix; when several lots contain the point, the last one wins.
                val parkingLotEntityList = vm.parkingLotLivaData.value
                if (parkingLotEntityList != null) {
                    for (item in parkingLotEntityList) {
                        if (item.latitude != null && item.longitude != null && item.geofencingRadius != null) {
                            val lotLocation = Location("Lot")
                            lotLocation.latitude = item.latitude!!
                            lotLocation.longitude = item.longitude!!
                            val dist = mlocation!!.distanceTo(lotLocation)
                            if (dist < item.geofencingRadius!!) {
                                findViewById<ItemSettingOption>(R.id.item_parking_lot_name).setRightText(
                                    item.parkingName
                                )
                                parkingLotId = item.id
                            }
                        }
                    }
                }
            }
            // Stops location after the first accepted fix, so mlocation is never refreshed later
            // on this screen.
            if (mLocationClient != null) {
                mLocationClient?.onDestroy()
                mLocationClient = null
            }
        } else {
            //定位失败
            val errorCode = aMapLocation?.errorCode
            val errorInfo = aMapLocation?.errorInfo
            Log.e(
                "EnterDeviceLog", """定位失败,$errorCode: $errorInfo""".trimIndent()
            )
            // Only error code 12 shows the permission toast; other failures are just logged, and
            // the client keeps trying at the set interval.
            if (aMapLocation?.errorCode == 12) {
                playToast(R.string.no_location_permission_tips)
            }
        }
    }
}
