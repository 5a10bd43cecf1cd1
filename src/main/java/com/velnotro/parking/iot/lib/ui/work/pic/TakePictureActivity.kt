/*
 * Runs a capture screen for one parking space, used for either inspection or illegal-parking
 * records, where the user takes a plate photo and up to four other photos, enters or scans the
 * space's QR code, and confirms plate number and colour before saving. Each capture goes through
 * the same steps: a permission request, the camera intent writing to mFileUri, a result launcher
 * that stamps a text watermark and re-encodes the image, then a view-model call. View-model
 * results come back through the LiveData observers set in initLiveData, which update the fields
 * and views. Plate pictures and extra pictures are tracked twice: absolute URLs for display and
 * relative URLs for submission. Save checks the inputs in a fixed order and only submits when a
 * device id has been resolved.
 */
package com.velnotro.parking.iot.lib.ui.work.pic

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.entity.DialogCommonWheelData
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.FileUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.base.utils.SPHelper
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.base.view.ItemSettingOption
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.entity.LicensePlateEntity
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.OtherPicAdapter
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.vm.work.TakePictureVM
import com.velnotro.parking.keyboard.MessageHandler
import com.velnotro.parking.keyboard.OnInputChangedListener
import com.velnotro.parking.keyboard.PopupKeyboard
import com.velnotro.parking.keyboard.view.VehicleInputView
import java.io.File
import java.io.FileOutputStream
import java.util.Calendar

class TakePictureActivity : BaseActivity<TakePictureVM>() {

    /**
     * Request codes passed through the permission request so onTakePhoto knows which result
     * launcher to use: CODE_CAR for the plate photo, anything else for extra photos.
     */
    private val CODE_CAR: Int = 1
    private val CODE_OTHER: Int = 2
    /**
     * Chooses the screen title in initData and which view-model call btn_save makes; read from the
     * "type" extra.
     */
    private var type: Int = TYPE_INSPECTION

    companion object {
        val TYPE_INSPECTION: Int = 1
        val TYPE_ILLEGAL: Int = 2
    }

    /**
     * Set in initUi from the lock details and sent with every QR-code or space-number lookup.
     */
    private lateinit var parkingLotId: String
    private lateinit var parkingLotName: String
    private lateinit var parkingLockDetailEntity: ParkingLockDetailEntity

    private lateinit var mPopupKeyboard: PopupKeyboard

    /**
     * Target URI for the camera app. onTakePhoto sets it just before launching, and both result
     * launchers read it back to find the captured file.
     */
    private var mFileUri: Uri? = null

    /**
     * Absolute URL, used for Glide and the photo viewer. The relative form below is what save
     * submits. The two are always set and cleared together, which the non-null assertion in
     * btn_save relies on.
     */
    private var carLicensePicUrl: String? = null
    private var relativeCarLicensePicUrl: String? = null
    private var deviceId: String? = null
    /**
     * Relative photo URLs sent on save as a comma-joined list; the title counter shows its size
     * against a limit of 4.
     */
    private var otherPics = ArrayList<String>()
    /**
     * Holds the plate colour code (1 to 5) that save submits; the colour wheel writes to it, and
     * so does the recognition result.
     */
    private var licensePlateEntity :LicensePlateEntity? = null

    private val otherPictureAdapter : OtherPicAdapter by lazy {
        OtherPicAdapter(this)
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_take_picture
    }

    /**
     * Copies to a mutable ARGB_8888 bitmap because a Canvas needs a mutable target. x is measured
     * from the left edge and y from the bottom. For example, on an 800 px tall image with y = 150
     * px, the first baseline sits at 650. Text wraps at the image width minus 100 px, so a 480 px
     * wide image wraps at 380 px.
     */
    fun addTextToImage(originalBitmap: Bitmap, text: String, x: Float, y: Float): Bitmap {
        val bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true)
        val canvas = Canvas(bitmap)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        val paint = Paint()
        paint.textSize = DensityUtil.sp2pxf(this, 12f)
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL_AND_STROKE
        drawMultilineText(canvas,text, x, canvas.height - y, paint, (canvas.width-100).toFloat())
        return bitmap
    }

    /**
     * Draws each newline-separated line starting at baseline y and moves down by fontSpacing for
     * every row drawn. An empty line still takes one row.
     */
    fun drawMultilineText(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint, maxWidth: Float) {
        val lines = text.split("\n")
        var currentY = y
        val lineHeight = paint.fontSpacing

        for (line in lines) {
            if (line.isEmpty()) {
                currentY += lineHeight
            } else {
                // Wrap by character: accumulate single character widths until the line overflows
                var start = 0
                var end = 0
                var lineWidth = 0f
                // When adding the character at end overflows, the row start..end-1 is drawn and a
                // new row starts at end. end does not advance, so that character is measured again
                // as the first of the new row. For example, with 30 px glyphs and maxWidth 100,
                // three glyphs (90 px) fit, and the fourth pushes the width to 120 and begins the
                // next row.
                while (end < line.length) {
                    lineWidth += paint.measureText(line, end, end + 1)
                    if (lineWidth > maxWidth) {
                        canvas.drawText(line, start, end, x, currentY, paint)
                        currentY += lineHeight
                        start = end
                        lineWidth = 0f
                        continue
                    }
                    end++
                }
                // Draws whatever is left of the line after the last wrap.
                if (end > start) {
                    canvas.drawText(line, start, end, x, currentY, paint)
                    currentY += lineHeight
                }
            }
        }
    }

    /**
     * Registered as a property initializer, because activity-result launchers must be registered
     * before the activity reaches STARTED. A cancelled capture does nothing.
     */
    private val takeCarPicLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            Log.i("PicLog", "mFileUri == ${mFileUri}")
            val path = vm.getPath(this, mFileUri)
            path?.let {
                // The photo is shrunk before stamping, so the watermark's size and wrap width
                // refer to the reduced image, not to the camera's full resolution.
                var mBitmap = FileUtil.getSmallBitmap(it, 480, 800)
                val message: StringBuilder = StringBuilder()
                var userName = getString(R.string.work_parking_lot_name)+ ":" + this.parkingLotName + "\n"
                message.append(userName)
                // Uses the space number currently shown in the input field.
                userName = getString(R.string.work_parking_space_number) + ":" + findViewById<InputLayoutView>(R.id.input_parking_space_num).getText().orEmpty().trim() + "\n"
                message.append(userName)
                userName = getString(R.string.work_inspector) + ":" + "${TSmartUser.getInstance().tsUser?.mobile}" + "\n"
                message.append(userName)
                // The watermark has four lines: lot name, space number, inspector mobile, and
                // capture time formatted with message_time_format.
                val nickName = getString(R.string.common_time) + ":" + BaseUtil.DtaeFromat(
                    System.currentTimeMillis(),
                    getString(R.string.message_time_format)
                )
                message.append(nickName)
                Log.i("TextLog", "${message.toString()}")
                val newBmp = addTextToImage(
                    mBitmap,
                    message.toString(),
                    DensityUtil.dip2fpx(this, 12f),
                    DensityUtil.dip2fpx(this, 64f)
                )

                // 压缩图片
                val fos: FileOutputStream
                // MODE_PRIVATE truncates any existing file. Both launchers write the same
                // "small.jpg", so each capture replaces the previous local copy before it is sent.
                fos = openFileOutput("small.jpg", MODE_PRIVATE)
                newBmp?.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
                fos.close()
                val file = getFileStreamPath("small.jpg")

                // The plate photo goes to plate recognition rather than a plain upload.
                vm.getLicenseInfoByPic(file)
            }
        }
    }

    /**
     * Same watermark and compression steps as the plate launcher, but the result goes to a plain
     * upload, and a loading indicator is shown while it runs.
     */
    private val takeOtherPicLauncher= registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val path = vm.getPath(this, mFileUri)
            path?.let {
                var mBitmap = FileUtil.getSmallBitmap(it, 480, 800)
                val message: StringBuilder = StringBuilder()
                var userName = getString(R.string.work_parking_lot_name)+ ":" + this.parkingLotName + "\n"
                message.append(userName)
                userName = getString(R.string.work_parking_space_number) + ":" + findViewById<InputLayoutView>(R.id.input_parking_space_num).getText().orEmpty().trim() + "\n"
                message.append(userName)
                userName = getString(R.string.work_inspector) + ":" + "${TSmartUser.getInstance().tsUser?.mobile}" + "\n"
                message.append(userName)
                val nickName = getString(R.string.common_time) + ":" + BaseUtil.DtaeFromat(
                    System.currentTimeMillis(),
                    getString(R.string.message_time_format)
                )
                message.append(nickName)
                Log.i("TextLog", "${message.toString()}")

                val newBmp = addTextToImage(
                    mBitmap,
                    message.toString(),
                    DensityUtil.dip2fpx(this, 12f),
                    DensityUtil.dip2fpx(this, 64f)
                )

                // 压缩图片
                val fos: FileOutputStream
                fos = openFileOutput("small.jpg", MODE_PRIVATE)
                newBmp?.compress(Bitmap.CompressFormat.JPEG, 80, fos)
                fos.flush()
                fos.close()
                val file = getFileStreamPath("small.jpg")

                showLoading(true)
                vm.pictureUpload(file)
            }
        }
    }

    /**
     * On success this launches the camera with the same request code that was passed to takePic,
     * and stores false under the camera-permission preference key. A denial only shows a toast.
     */
    private val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack {
        override fun onPermissionsSuccess(requestCode: Int) {
            onTakePhoto(requestCode)
            SPHelper.put("com.topband.tsmart.app.SP_KEY_FOR_IS_APPLY_CAMERA_PERMISSION", false)
        }

        override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>?) {
            playToast(getString(com.velnotro.parking.base.R.string.net_not_permission_camera))
        }
    }

    fun takePic(requestCode: Int) {
        // Both camera and external-storage write permission must be granted before onTakePhoto
        // runs.
        permissionsManager?.requestPermissions(requestCode, requestPermissionCallBack, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun onTakePhoto(code: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The file is named after the current time in milliseconds, in the public Pictures
        // directory, so each capture gets its own name.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath, "${Calendar.getInstance().timeInMillis}.jpg")
        Log.i("PicLog", "onTakePhoto mFileUri == ${mFileUri}")
        // Stored in the field before launching, because the result callback has no other way to
        // learn where the image was written.
        mFileUri = FileUtil.getUriForFile(this, file)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mFileUri)
        if (code == CODE_CAR) {
            takeCarPicLauncher.launch(intent)
        } else {
            takeOtherPicLauncher.launch(intent)
        }
        // Closes any open common dialog once the camera is launched.
        DialogUtil.dismissDialog()
    }

    override fun initData() {
        super.initData()
        // Falls back to TYPE_INSPECTION when the extra is missing. Any value other than 1 or 2
        // leaves the title unset.
        type = intent.getIntExtra("type", TYPE_INSPECTION)
        parkingLotName = intent.getStringExtra("ParkingLotName") ?: ""
        if (type == TYPE_INSPECTION) {
            showTitle(getString(R.string.work_inspection_take_pic))
        } else if (type == TYPE_ILLEGAL) {
            showTitle(getString(R.string.work_illegal_take_pic))
        }
        showLeft(R.drawable.login_back_icon_black)
    }

    override fun initUi() {
        // Everything below depends on the lock details. Without that extra the method returns
        // before any views, listeners or the keyboard are set up.
        parkingLockDetailEntity = intent.getParcelableExtra("ParkingLockDetails") ?: return
        parkingLotId = parkingLockDetailEntity.parkingId.toString()
        val parkingSpaceNum = parkingLockDetailEntity.parkingNumber
        val codeNum = parkingLockDetailEntity.qrcode
        deviceId = parkingLockDetailEntity.deviceId

        val plateColor = parkingLockDetailEntity.plateColor

        val plateNo = parkingLockDetailEntity.plateNo ?: ""
        findViewById<InputLayoutView>(R.id.input_parking_space_num).setText(parkingSpaceNum)
        // The lock may carry several comma-separated QR codes; only the first is shown. For
        // example, "A1,A2" shows "A1".
        codeNum?.let {
            val split = it.split(",")
            if (split.isNotEmpty()) {
                findViewById<InputLayoutView>(R.id.input_code_num).setText(split.first())
            }
        }

        licensePlateEntity = LicensePlateEntity()
        for (parkingLockPicDetailsEntity in parkingLockDetailEntity.pictureList) {
            // attachmentFlag 1 marks the existing plate picture, which fills the plate slot and
            // swaps the take button for the delete button. Every other picture goes into the
            // extra-photo list and adapter.
            if (parkingLockPicDetailsEntity.attachmentFlag == 1) {
                // 车牌照
                licensePlateEntity?.absoluteUrl = parkingLockPicDetailsEntity.absoluteUrl
                licensePlateEntity?.photoUrl = parkingLockPicDetailsEntity.photoUrl
                carLicensePicUrl = parkingLockPicDetailsEntity.absoluteUrl
                relativeCarLicensePicUrl = parkingLockPicDetailsEntity.photoUrl
                Glide.with(this).load(carLicensePicUrl).into(findViewById(R.id.iv_car_message_picture))
                findViewById<ImageView>(R.id.iv_car_message_picture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_delete_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_take_picture).visibility = View.GONE
            } else {
                // 其他照片
                otherPics.add(parkingLockPicDetailsEntity.photoUrl)
                otherPictureAdapter.addPic(parkingLockPicDetailsEntity.absoluteUrl)
                findViewById<TextView>(R.id.tv_other_pic_title).setText(getString(R.string.work_other_picture)+ "(${otherPics.size}/4)")
            }
        }
        // Plate colour and number are copied after the loop so the entity holds both the picture
        // URLs and the plate data.
        licensePlateEntity?.plateColor = plateColor
        licensePlateEntity?.plateNo =plateNo

        findViewById<RecyclerView>(R.id.rcv_other_picture).adapter = otherPictureAdapter
        findViewById<RecyclerView>(R.id.rcv_other_picture).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Adds a 6 dp left gap before every item except the first in the horizontal strip.
        findViewById<RecyclerView>(R.id.rcv_other_picture).addItemDecoration(object :  RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.left = DensityUtil.dip2px(this@TakePictureActivity, 6f)
                }
            }
        })
        // Every adapter action first hides the plate keyboard so it does not cover the next screen
        // or dialog.
        otherPictureAdapter.setOnAddPicListener(object : OtherPicAdapter.OnAddPicListener {
            override fun onAdd() {
                mPopupKeyboard.dismiss(this@TakePictureActivity)
                takePic(CODE_OTHER)
            }

            override fun onCheck(position: Int) {
                mPopupKeyboard.dismiss(this@TakePictureActivity)
                val item: String? = otherPictureAdapter.getItem(position)
                item?.let {
                    val intent = Intent(this@TakePictureActivity, PhotoShowActivity::class.java)
                    intent.putExtra("url", item)
                    startActivity(intent)
                }
            }

            // After confirmation, the item is removed by value from the adapter and by position
            // from otherPics, and the counter is refreshed from otherPics.
            override fun onDel(position: Int) {
                val entity = DialogCommonEntity()
                entity.title = getString(R.string.common_tips)
                entity.msg = getString(R.string.work_del_pic_tips)
                entity.rightClick = View.OnClickListener {
                    val item: String? = otherPictureAdapter.getItem(position)
                    item?.let {
                        otherPictureAdapter.remove(item)
                    }
                    otherPics.removeAt(position)
                    findViewById<TextView>(R.id.tv_other_pic_title).setText(getString(R.string.work_other_picture)+ "(${otherPics.size}/4)")
                    DialogUtil.dismissDialog()
                }
                entity.rightBtnText = getString(R.string.confirm)
                entity.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this@TakePictureActivity, entity)
            }

        })

        // StringDesignUtil colours the leading asterisk red to mark the field as required.
        findViewById<InputLayoutView>(R.id.input_code_num).setHint(StringDesignUtil.getSpanned("*"+ getString(R.string.work_qrcode_num),"*","#FF4D4D"))
        findViewById<TextView>(R.id.tv_car_message_title).text = StringDesignUtil.getSpanned("*"+ getString(R.string.work_car_message),"*","#FF4D4D")
        findViewById<TextView>(R.id.tv_vehicle_message_title).text = StringDesignUtil.getSpanned("*"+ getString(R.string.work_license_number),"*","#FF4D4D")

        findViewById<ItemSettingOption>(R.id.btn_license_color).setLeftText(StringDesignUtil.getSpanned("*"+ getString(R.string.work_license_color),"*","#FF4D4D"))
        // The scan icon opens ScanActivity; its result is parsed by qrcodeLockLauncher1.
        findViewById<InputLayoutView>(R.id.input_code_num).setScanListener {
            qrcodeLockLauncher1.launch(Intent(this, ScanActivity::class.java))
        }
        // The two lookups exclude each other. Leaving the space-number field with text clears the
        // QR code and looks up by space number. Leaving the QR field with text clears the space
        // number and looks up by code. Both results arrive in qrCodeLiveData.
        findViewById<InputLayoutView>(R.id.input_parking_space_num).editText.setOnFocusChangeListener { v, hasFocus ->
            Log.i("FocusLog", "input_parking_space_num ${hasFocus}")
            if (!hasFocus) {
                if (!findViewById<InputLayoutView>(R.id.input_parking_space_num).getText().isNullOrBlank()) {
                    findViewById<InputLayoutView>(R.id.input_code_num).setText("")
                    vm.funGetQrcode(parkingLotId,findViewById<InputLayoutView>(R.id.input_parking_space_num).getText(),null)
                }
            }
        }
        findViewById<InputLayoutView>(R.id.input_code_num).editText.setOnFocusChangeListener { v, hasFocus ->
            Log.i("FocusLog", "input_code_num ${hasFocus}")
            if (!hasFocus) {
                if (!findViewById<InputLayoutView>(R.id.input_code_num).getText().isNullOrBlank()) {
                    findViewById<InputLayoutView>(R.id.input_parking_space_num).setText("")
                    vm.funGetQrcode(parkingLotId,null,findViewById<InputLayoutView>(R.id.input_code_num).getText())
                }
            }
        }
        // The popup keyboard is bound to the plate input view once here. Later code only calls
        // dismiss and updates its lock type.
        mPopupKeyboard = PopupKeyboard(this)
        val vehicleView: VehicleInputView =
            findViewById<VehicleInputView>(R.id.layout_input_vehicle_view)
        // 一次性绑定
        mPopupKeyboard.attach(vehicleView, this)
        mPopupKeyboard.getKeyboardEngine().setHideOKKey(false)
        mPopupKeyboard.getController().addOnInputChangedListener(object : OnInputChangedListener {
            override fun onChanged(number: String, isCompleted: Boolean) {
                // The keyboard closes as soon as the number is complete, whether completed by
                // typing or automatically.
                if (isCompleted) {
                    mPopupKeyboard.dismiss(this@TakePictureActivity)
                }
            }

            override fun onCompleted(number: String, isAutoCompleted: Boolean) {
                mPopupKeyboard.dismiss(this@TakePictureActivity)
            }
        })
        mPopupKeyboard.getController().setMessageHandler(object : MessageHandler {
            override fun onMessageTip(message: Int) {

            }

            override fun onMessageError(message: Int) {
                playToast(message)
            }
        })
        // Only a checkbox change the user made by pressing it switches the keyboard's new-energy
        // mode. The programmatic isChecked assignments below leave the mode to
        // updateNumberLockType.
        findViewById<CheckBox>(R.id.cb_new_energy).setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView?.isPressed == true) {
                mPopupKeyboard.controller.tryLockNewEnergyType(isChecked)
            }
        }

        // The colour codes 1 to 5 map to blue, yellow, green, white and black. The same mapping is
        // repeated in the recognition observer and the colour wheel. Any other code shows an empty
        // label, which later blocks save.
        val licenseColor = when (plateColor) {
           1 ->
                getString(R.string.common_blue)

            2 ->
                getString(R.string.common_yellow)

            3 ->
                getString(R.string.common_green)

            4 ->
                getString(R.string.common_white)

            5 ->
                getString(R.string.common_black)

            else ->
                ""
       }
        findViewById<ItemSettingOption>(R.id.btn_license_color).setRightText(licenseColor)

        // An 8-character plate is treated as new-energy. Any other length, including the empty
        // default, uses the regular layout.
        if (plateNo.length == 8) {
            mPopupKeyboard.controller.updateNumberLockType(plateNo,true)
            findViewById<CheckBox>(R.id.cb_new_energy).isChecked = true
        } else {
            mPopupKeyboard.controller.updateNumberLockType(plateNo,false)
            findViewById<CheckBox>(R.id.cb_new_energy).isChecked = false
        }

        // This activity is the click listener for these six views, and onClickView handles them.
        findViewById<ImageView>(R.id.btn_take_picture).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_delete_pic).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_take_other_picture).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_save).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_car_message_picture).setOnClickListener(this)
        findViewById<ItemSettingOption>(R.id.btn_license_color).setOnClickListener(this)
        // The keyboard starts hidden.
        mPopupKeyboard.dismiss(this)
    }

    override fun initLiveData() {
        // A recognition result replaces the plate entity, including its colour, and puts the plate
        // photo at the front of the extra-photo list.
        vm.carPicUrlLiveData.observe(this) {
            it?.let {
                licensePlateEntity = it
                carLicensePicUrl = it.absoluteUrl
                relativeCarLicensePicUrl = it.photoUrl
                // Keeps otherPics at four entries at most. With four already present, the plate
                // photo overwrites slot 0. Otherwise it is inserted at the front, so two entries
                // become three.
                if (otherPics.size == 4) {
                    otherPics[0] = it.photoUrl
                } else {
                    otherPics.add(0, it.photoUrl)
                }
                otherPictureAdapter.addLicensePic(it.absoluteUrl)
                Glide.with(this).load(carLicensePicUrl).into(findViewById(R.id.iv_car_message_picture))
                findViewById<ImageView>(R.id.iv_car_message_picture).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_delete_pic).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.btn_take_picture).visibility = View.GONE
                val licenseColor = when (it.plateColor) {
                    1 ->
                        getString(R.string.common_blue)

                    2 ->
                        getString(R.string.common_yellow)

                    3 ->
                        getString(R.string.common_green)

                    4 ->
                        getString(R.string.common_white)

                    5 ->
                        getString(R.string.common_black)

                    else ->
                        ""
                }
                findViewById<ItemSettingOption>(R.id.btn_license_color).setRightText(licenseColor)
                // Same rule as in initUi: a recognised plate of length 8 switches the checkbox and
                // keyboard to new-energy.
                val length = it.plateNo.length
                if (length == 8) {
                    mPopupKeyboard.controller.updateNumberLockType(it.plateNo,true)
                    findViewById<CheckBox>(R.id.cb_new_energy).isChecked = true
                } else {
                    mPopupKeyboard.controller.updateNumberLockType(it.plateNo,false)
                    findViewById<CheckBox>(R.id.cb_new_energy).isChecked = false
                }
            }
        }
        vm.otherPicUrlLiveData.observe(this) {
            it?.let {
                // The upload result is read as a JSON object with absoluteUrl for display and
                // photoUrl for submission.
                val absoluteUrl = it["absoluteUrl"].asString
                val photoUrl = it["photoUrl"].asString
                otherPics.add(photoUrl)
                otherPictureAdapter.addPic(absoluteUrl)
                findViewById<TextView>(R.id.tv_other_pic_title).setText(getString(R.string.work_other_picture)+ "(${otherPics.size}/4)")
            }
        }
        // A save result shows a success toast, returns RESULT_OK to the caller, and closes the
        // screen.
        vm.saveResultLiveData.observe(this) {
            it?.let {
                playToast(R.string.common_save_success)
                setResult(RESULT_OK)
                finish()
            }
        }
        vm.qrCodeLiveData.observe(this) {
            it?.let {
                // A returned parkingNumber replaces the space-number field.
                val parkingNumber = it["parkingNumber"]
                parkingNumber?.asString?.let{
                    //解析 parkingNumber 回显
                    findViewById<InputLayoutView>(R.id.input_parking_space_num).setText(it)
                }

                val qrCodeList = it.getAsJsonArray("qrCodeList")
                qrCodeList?.let {
                    if (qrCodeList.size() > 0) {
                        // The first returned QR code is filled in only when the field is empty, so
                        // a code the user typed or scanned is kept.
                        if (findViewById<InputLayoutView>(R.id.input_code_num).getText().isNullOrEmpty()) {
                            findViewById<InputLayoutView>(R.id.input_code_num).setText(qrCodeList.get(0).asString)
                        }
                    }
                }
                // Without a deviceId in the result, the device id is cleared and an error toast is
                // shown. A null result clears it silently. Either way, save then stops with the
                // device-not-found toast.
                val deviceId = it["deviceId"]
                deviceId?.asString?.let {
                    this.deviceId = deviceId.asString
                } ?: run {
                    this.deviceId = null
                    playToast(R.string.work_qrcode_error)
                }
            } ?: run {
                deviceId = null
            }
        }
    }

    private val qrcodeLockLauncher1= registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            it.data?.let {
                val code = it.getStringExtra("QRCodeText")
                code?.let {
                    // Keeps everything after the first "?code=" (six characters) as the code. For
                    // example, "scan?code=P123" becomes "P123". Scanned text without that marker
                    // is rejected with a toast.
                    if (it.contains("?code=")) {
                        val substring = it.substring(it.indexOf("?code=") + 6, it.length)
                        findViewById<InputLayoutView>(R.id.input_code_num).setText(substring)
                        vm.funGetQrcode(parkingLotId,null,findViewById<InputLayoutView>(R.id.input_code_num).getText())
                    } else {
                        playToast(R.string.work_qrcode_error)
                    }
                }
            }
        }
    }

    /**
     * Joins otherPics with commas and no trailing comma: ["a","b","c"] gives "a,b,c", and an empty
     * list gives "".
     */
    fun getPicListUrls() : String {
        val builder = StringBuilder()
        otherPics.forEachIndexed { index, s ->
            if (index == otherPics.size-1) {
                builder.append("${s}")
            } else {
                builder.append("${s},")
            }
        }
        return builder.toString()
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
         // The keyboard is dismissed before every click is handled.
         mPopupKeyboard.dismiss(this)
        when (v.id) {
            R.id.btn_take_picture -> {
                takePic(CODE_CAR)
            }
            R.id.btn_take_other_picture-> {
                takePic(CODE_OTHER)
            }
            R.id.btn_delete_pic -> {
                val entity = DialogCommonEntity()
                entity.title = getString(R.string.common_tips)
                entity.msg = getString(R.string.work_del_pic_tips)
                entity.rightClick = View.OnClickListener {
                    // The plate photo may also sit in both extra-photo lists (added by the
                    // recognition observer), so it is removed from both by URL before the plate
                    // slot is cleared.
                    otherPics.remove(relativeCarLicensePicUrl)
                    otherPictureAdapter.remove(carLicensePicUrl)
                    carLicensePicUrl = null
                    relativeCarLicensePicUrl = null
                    findViewById<ImageView>(R.id.iv_car_message_picture).visibility = View.GONE
                    findViewById<ImageView>(R.id.btn_delete_pic).visibility = View.GONE
                    findViewById<ImageView>(R.id.btn_take_picture).visibility = View.VISIBLE
                    DialogUtil.dismissDialog()
                }
                entity.rightBtnText = getString(R.string.confirm)
                entity.leftBtnText = getString(R.string.cancel)
                DialogUtil.showCommonTipDialog(this, entity)
            }
            R.id.btn_save -> {
                // Checks run in a fixed order and stop at the first failure: QR code, plate photo,
                // plate number, plate length, colour, and finally the device id.
                if (findViewById<InputLayoutView>(R.id.input_code_num).getText().isNullOrBlank()) {
                    playToast(R.string.work_please_enter_qrcode_num)
                    return
                }
                if (carLicensePicUrl.isNullOrBlank()) {
                    playToast(R.string.work_please_enter_license_picture)
                    return
                }
                val number = findViewById<VehicleInputView>(R.id.layout_input_vehicle_view).getNumber()
                if (number.isNullOrBlank()) {
                    playToast(R.string.work_please_enter_license_number)
                    playToast(R.string.work_please_enter_license_error)
                    return
                } else {
                    // 判断车牌
                    if (findViewById<CheckBox>(R.id.cb_new_energy).isChecked) {
                        // New-energy plates need at least 8 characters and regular plates at least
                        // 7. The checkbox, not the typed text, decides which rule applies.
                        if (findViewById<VehicleInputView>(R.id.layout_input_vehicle_view).getNumber().length < 8) {
                            playToast(R.string.work_please_enter_license_error)
                            return
                        }
                    } else {
                        if (findViewById<VehicleInputView>(R.id.layout_input_vehicle_view).getNumber().length < 7) {
                            playToast(R.string.work_please_enter_license_error)
                            return
                        }
                    }
                }
                if (findViewById<ItemSettingOption>(R.id.btn_license_color).getRightText().isNullOrBlank()) {
                    playToast(R.string.work_please_enter_license_color)
                    return
                }

                // Inspection and illegal types call different view-model methods with the same
                // arguments. The plate colour is sent as text, for example "3" for green.
                deviceId?.let {
                    if (this.type == TYPE_INSPECTION) {
                        // 巡检
                        vm.inspectionTakePic(
                            it,
                            relativeCarLicensePicUrl!!,
                            findViewById<VehicleInputView>(R.id.layout_input_vehicle_view).getNumber(),
                            licensePlateEntity?.plateColor.toString(),
                            getPicListUrls()
                        )
                    } else if (this.type == TYPE_ILLEGAL) {
                        // 违停
                        vm.illegalTakePic(
                            it,
                            relativeCarLicensePicUrl!!,
                            findViewById<VehicleInputView>(R.id.layout_input_vehicle_view).getNumber(),
                            licensePlateEntity?.plateColor.toString(),
                            getPicListUrls()
                        )
                    }
                } ?: playToast(R.string.work_can_not_find_device)
            }
            // Opens the full-size plate photo in PhotoShowActivity using its absolute URL.
            R.id.iv_car_message_picture -> {
                val intent = Intent(this, PhotoShowActivity::class.java)
                intent.putExtra("url", carLicensePicUrl)
                startActivity(intent)
            }
            R.id.btn_license_color -> {
                val data = DialogCommonWheelData()
                data.title = getString(R.string.work_license_color)
                data.rightClick = View.OnClickListener {
                    DialogUtil.dismissDialog()
                    // Wheel positions are zero-based and colour codes start at 1, so choosing
                    // position 2 stores code 3 (green).
                    licensePlateEntity?.plateColor = data.selectedOption+1
                    val licenseColor = when (data.selectedOption+1) {
                        1 ->
                            getString(R.string.common_blue)

                        2 ->
                            getString(R.string.common_yellow)

                        3 ->
                            getString(R.string.common_green)

                        4 ->
                            getString(R.string.common_white)

                        5 ->
                            getString(R.string.common_black)

                        else ->
                            ""
                    }
                    findViewById<ItemSettingOption>(R.id.btn_license_color).setRightText(licenseColor)
                }
                // Preselects the current colour. Code 3 selects position 2, and with no entity or
                // colour the position is -1.
                data.selectedOption = (licensePlateEntity?.plateColor ?: 0) -1
                data.options = arrayListOf<String>(getString(R.string.common_blue),
                    getString(R.string.common_yellow),
                    getString(R.string.common_green),
                    getString(R.string.common_white),
                    getString(R.string.common_black)
                )
                DialogUtil.showBottomWheelDialog(this, data)
            }
        }
    }
}
