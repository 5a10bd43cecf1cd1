/*
 * Backs a picture-taking screen: it copies a picked content Uri into the app's private files
 * directory so the content can be sent as a File, then sends parking-inspection requests through
 * the ParkingLotInspection singleton. Those requests cover QR code lookup, plate recognition,
 * picture upload and saving illegal-parking or inspection photos. Each request gets an
 * HttpUICallback built on one of the four LiveData fields, which are the state the screen
 * observes. The two save calls share saveResultLiveData.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.LicensePlateEntity

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

class TakePictureVM : BaseViewModel() {

    /**
     * Bound to the callback of funGetQrcode.
     */
    val qrCodeLiveData = MutableLiveData<JsonObject>()

    /**
     * 车牌识别返回值
     */
    val carPicUrlLiveData = MutableLiveData<LicensePlateEntity>()

    /**
     * Bound to the callback of pictureUpload.
     */
    val otherPicUrlLiveData = MutableLiveData<JsonObject>()

    val saveResultLiveData = MutableLiveData<JsonObject>()

    /**
     * Returns null for a null Uri, otherwise the path of a private copy made by getFilePathForN,
     * or null if that copy fails.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        return getFilePathForN(context, uri)
    }

    /**
     * Reads the display name from the first row of the provider query and keeps only its last path
     * segment. It then writes the stream's bytes to a file of that name under filesDir, replacing
     * any file already there; e.g. a display name IMG_1.jpg yields filesDir/IMG_1.jpg. Any
     * exception, including a missing name column or an empty cursor, ends in null.
     */
    private fun getFilePathForN(context: Context, uri: Uri): String? {
        var returnCursor: Cursor? = null
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            /** 获取文件名  */
            returnCursor = context.contentResolver.query(uri, null, null, null, null)
            val nameIndex = returnCursor!!.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            returnCursor.moveToFirst()
            val fileName = returnCursor.getString(nameIndex)
            val file = File(context.filesDir, File(fileName).name)
            // Rejects names whose canonical parent is not filesDir, such as "..", which
            // File(...).name leaves unchanged and which would resolve outside the directory.
            if (file.canonicalFile.parentFile != context.filesDir.canonicalFile) {
                returnCursor.close()
                return null
            }
            inputStream = context.contentResolver.openInputStream(uri) ?: return null
            outputStream = FileOutputStream(file)
            // available() may report 0, which would make read() return 0 forever
            val buffers = ByteArray(minOf(inputStream.available(), 1024 * 1024).coerceAtLeast(8 * 1024))
            var read: Int = 0
            // Copies until end of stream (-1), writing only the bytes filled in each pass.
            while (inputStream.read(buffers).also { read = it } != -1) {
                outputStream.write(buffers, 0, read)
            }
            returnCursor.close()
            inputStream.close()
            outputStream.close()
            return file.path
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            returnCursor?.close()
            try { inputStream?.close() } catch (e: Exception) { }
            try { outputStream?.close() } catch (e: Exception) { }
        }
    }

    /**
     * Returns the _data column of the first matching row. It returns null when there is no row or
     * the provider throws IllegalArgumentException, and closes the cursor either way.
     */
    private fun getDataColumn(context: Context, uri: Uri?, selection: String?, selectionArgs: Array<String>?): String? {
        var cursor: Cursor? = null
        val column = "_data"
        val projection = arrayOf(column)
        try {
            cursor = context.contentResolver.query(uri!!, projection, selection, selectionArgs, null)
            if (cursor != null && cursor.moveToFirst()) {
                val column_index = cursor.getColumnIndexOrThrow(column)
                return cursor.getString(column_index)
            }
        } catch (e: IllegalArgumentException) {
            return null
        } finally {
            cursor?.close()
        }
        return null
    }

    /**
     * These three checks compare the Uri authority with a fixed provider name.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    /**
     * 获取二维码
     */
    fun funGetQrcode(parkingLotId: String, parkingSpaceNum: String? = null, qrCode: String? = null) {
        // Shows loading before the request; the callback is bound to qrCodeLiveData.
        showLoading(true)
        ParkingLotInspection.getInstance()
            .getDeviceQRCode(parkingLotId, qrCode, parkingSpaceNum, object :
                HttpUICallback<JsonObject>(qrCodeLiveData) {
            })
    }

    /**
     * 获取车辆信息
     */
    fun getLicenseInfoByPic(file: File) {
        showLoading(true)
        ParkingLotInspection.getInstance()
            .licensePlateRecognition(file, object : HttpUICallback<LicensePlateEntity>(carPicUrlLiveData) {})
    }

    /**
     * 图片上传
     */
    fun pictureUpload(file: File) {
        // Unlike the QR and plate requests, this one does not call showLoading.
        ParkingLotInspection.getInstance()
            .pictureUpload(file, object : HttpUICallback<JsonObject>(otherPicUrlLiveData) {})
    }

    /**
     * 违停拍照
     */
    fun illegalTakePic(
        deviceId: String,
        plateUrl: String,
        plateNo: String,
        plateColor: String,
        photoUrls: String
    ) {
        // Shares saveResultLiveData with inspectionTakePic, so an observer can't tell which save
        // produced a value.
        ParkingLotInspection.getInstance()
            .saveIllegalParkPicture(deviceId, plateUrl, plateNo, plateColor, photoUrls,
                object : HttpUICallback<JsonObject>(saveResultLiveData) {})
    }

    /**
     * 巡检拍照
     */
    fun inspectionTakePic(
        deviceId: String,
        plateUrl: String,
        plateNo: String,
        plateColor: String,
        photoUrls: String
    ) {
        ParkingLotInspection.getInstance()
            .saveInspectionPicture(deviceId, plateUrl, plateNo, plateColor, photoUrls,
                object : HttpUICallback<JsonObject>(saveResultLiveData) {})
    }
}
