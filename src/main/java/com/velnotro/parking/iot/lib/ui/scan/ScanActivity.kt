/*
 * Runs a barcode and QR-code scanner on top of the zxing library's capture screen and hands the
 * decoded text back to the caller as the "QRCodeText" extra with RESULT_OK before finishing.
 * initCameraScan builds the decode config and camera settings, and it turns image analysis on
 * last. onScanResultCallback turns analysis off and returns the text. For the camera permission,
 * onRequestPermissionsResult clears getPermissionFail and passes the matching request code to
 * requestCameraPermissionResult, which starts the camera on grant or shows a denial dialog.
 * Choosing settings in that dialog sets getPermissionFail, so onResume asks again when the user
 * returns.
 */
package com.velnotro.parking.iot.lib.ui.scan

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.google.zxing.Result
import com.king.zxing.CaptureActivity
import com.king.zxing.DecodeConfig
import com.king.zxing.DecodeFormatManager
import com.king.zxing.analyze.MultiFormatAnalyzer
import com.king.zxing.config.ResolutionCameraConfig
import com.king.zxing.util.PermissionUtils
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.ActivityManager
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.iot.lib.R

class ScanActivity : CaptureActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_scan
    }

    override fun onResume() {
        super.onResume()
        // getPermissionFail is true only after the user tapped the settings button in the denial
        // dialog, so coming back from system settings asks for the camera permission again; the
        // next permission result clears the flag, so each settings visit gives one new request.
        Log.i("CameraPermissionLog","getPermissionFail == ${getPermissionFail}")
        if (getPermissionFail){
            PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, CAMERA_PERMISSION_REQUEST_CODE)
        }
    }

    override fun initCameraScan() {
        super.initCameraScan()
        // Registers with ActivityManager here; onDestroy removes the same entry.
        ActivityManager.getManager().addActivity(this)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        // 初始化解码配置
        val decodeConfig = DecodeConfig()
        decodeConfig.setHints(DecodeFormatManager.ALL_HINTS) //识别所有支持的码制
            .setSupportVerticalCode(true) // 支持扫垂直条码
            .setSupportLuminanceInvert(true) //是否支持识别反色码
            .setAreaRectRatio(0.8f) //设置识别区域比例
            .setFullAreaScan(false) //设置是否全区域识别

        // 设置解码配置
        getCameraScan().setPlayBeep(true) //设置是否播放音效
            .setVibrate(true) //设置是否震动
            .setCameraConfig(ResolutionCameraConfig(this)) //按分辨率选择预览尺寸的相机配置
        // Analysis is switched on only at the end of this chain, after the analyzer and result
        // callback are attached; the 45 and 100 lux thresholds apply to the flashlight view bound
        // here.
        getCameraScan()
            .setNeedAutoZoom(false) //是否需要自动缩放（二维码太小时）
            .setNeedTouchZoom(true) //设置是否需要触摸缩放(双指放大，缩小画面)
            .setDarkLightLux(45.0f) //设置环境变暗的流明值
            .setBrightLightLux(100.0f) //环境变亮的流明值
            .bindFlashlightView(ivFlashlight) //绑定手电筒
            .setOnScanResultCallback(this)
            .setAnalyzer(MultiFormatAnalyzer(decodeConfig)) // 设置扫码分析器
            .setAnalyzeImage(true) //开始分析图像。
    }

    /**
     * Analysis is stopped first so later frames raise no more callbacks while the activity
     * finishes; a null result or null text leaves analysis off and the screen open, and returning
     * true marks the result as handled here.
     */
    override fun onScanResultCallback(result: Result?): Boolean {
        //自行处理扫码结果，需要关闭分析图像
        getCameraScan()?.setAnalyzeImage(false)
        result?.text?.let {
            Log.i("QRCodeLog", "QRCodeText $it")
            val intent = Intent()
            intent.putExtra("QRCodeText", it)
            setResult(RESULT_OK, intent)
            finish()
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityManager.getManager().removeActivity(this)
    }

    /**
     * Used both for the request made in onResume and for matching the result in
     * onRequestPermissionsResult.
     */
    private val CAMERA_PERMISSION_REQUEST_CODE = 0x86

    /**
     * Set only by the dialog's settings button and cleared by every permission result.
     */
    private var getPermissionFail = false

    /**
     * 请求相机权限结果
     *
     * @param permissions  permissions
     * @param grantResults grantResults
     */
    override fun requestCameraPermissionResult(permissions: Array<String>, grantResults: IntArray) {
        // Checks that CAMERA is among the granted results before startCamera runs.
        if (PermissionUtils.requestPermissionsResult(Manifest.permission.CAMERA, permissions, grantResults)) {
            startCamera()
        } else {
            Log.i("CameraPermissionLog","${grantResults.firstOrNull()}")
            //当grantResults[0]=-1时候，权限被拒绝
            if (grantResults.firstOrNull() == -1){
                val entity = DialogCommonEntity()
                entity.cancelable = false
                entity.canceledOnTouchOutside = false
                entity.title = getString(R.string.user_camera_permission_title)
                entity.titleColor = ContextCompat.getColor(this, R.color.color_text_normal)
                // The tip string takes the app name as its format argument.
                entity.msg = String.format(
                    getString(R.string.user_camera_permission_tip2),
                    getString(R.string.app_name_ny)
                )
                entity.msgColor = ContextCompat.getColor(this, R.color.color_text_normal)
                entity.msgGravity = 17
                entity.leftBtnText = getString(R.string.cancel)
                entity.leftTextColorRes = R.color.color_text_normal
                // Cancel closes the dialog and finishes the scanner without setting a result.
                entity.leftClick = View.OnClickListener { DialogUtil.dismissDialog();finish() }
                entity.rightBtnText = getString(R.string.go_setting)
                entity.rightTextColorRes = R.color.colorAccent
                // The flag is set before settings opens so that onResume re-requests the
                // permission on return.
                entity.rightClick = View.OnClickListener { getPermissionFail = true;goIntentSetting();DialogUtil.dismissDialog() }
                DialogUtil.showCommonTipDialog(this, entity)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Cleared before dispatch, so even an unrelated request code resets the retry flag.
        getPermissionFail = false
        Log.i("CameraPermissionLog","onRequestPermissionsResult $requestCode")
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            requestCameraPermissionResult(permissions, grantResults)
        }
    }

    private fun goIntentSetting() {
        // Opens this app's own details page in system settings; if no activity can handle it, the
        // exception is only printed and the dialog is still dismissed.
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        try {
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
