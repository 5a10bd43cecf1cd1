/*
 * Holds the state of a device fault report screen: the fault reasons, the media picked for the
 * report and the result of sending it. Media from the picker or the camera becomes Album items in
 * the album LiveData. The size of that list also sets how many more items the picker may offer.
 * Sending uploads each image, waits until every upload has succeeded or failed, and then posts the
 * report with the uploaded URLs.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.bean.Album
import com.velnotro.parking.base.bean.CommonAlbumConfig
import com.velnotro.parking.base.utils.CameraUtil
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.CommonEnumEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.iot.lib.vodata.toAlbum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File
import java.util.concurrent.CountDownLatch

class DeviceFaultReportingViewModel: BaseViewModel() {
    private val _mDeviceFaultReasonLiveData = MutableLiveData<List<CommonEnumEntity>>()
    val mDeviceFaultReasonLiveData :LiveData<List<CommonEnumEntity>> = _mDeviceFaultReasonLiveData

    private val _mUploadAlbumLivedata = MutableLiveData<List<Album>>()
    val mUploadAlbumLivedata :LiveData<List<Album>> = _mUploadAlbumLivedata

    private val _mPostFaultReportLiveData = MutableLiveData<Boolean>()
    val mPostFaultReportLiveData: LiveData<Boolean> = _mPostFaultReportLiveData

    var mConfig = CommonAlbumConfig()

    /**
     * An item of type -1. postCameraDataV2 filters out every item of that type, so such items
     * never reach the album list.
     */
    val mAddItem by lazy { Album("", -1, "") }

    fun getSelectPhotoCount():Int{
        return _mUploadAlbumLivedata.value?.size ?: 0
    }

    fun clearAlbumData(){
        _mUploadAlbumLivedata.postValue(emptyList())
    }

    internal fun removePosition(position:Int){
        // The current list is copied, so the LiveData value is never changed in place. A position
        // outside 0 until size posts nothing.
        val list = _mUploadAlbumLivedata.value?.toMutableList() ?: mutableListOf()
        if (list.size > position && position >= 0) {
            list.removeAt(position)
            _mUploadAlbumLivedata.postValue(list)
        }
    }

    private fun postAlbum(album:List<Album>){
        val list = _mUploadAlbumLivedata.value?.toMutableList() ?: mutableListOf()
        // A batch whose first item has type 2 replaces everything already held, and any other
        // batch is appended. For example, two held images plus a batch that starts with a type-2
        // item leaves only that batch.
        if (album.isNotEmpty() && list.isNotEmpty() && album[0].type == 2) {
            list.clear()
        }
        list.addAll(album)
        _mUploadAlbumLivedata.postValue(list)
    }

    fun postCameraData(data:List<LocalMedia>?) {
        // A null list is ignored. Otherwise each LocalMedia is mapped with toAlbum and passed on.
        data?.map { it.toAlbum() }?.also { postCameraDataV2(it) }
    }

    fun postCameraDataV2(data:List<Album>?){
        postAlbum(data.orEmpty().filter { it.type != -1 })
    }

    fun selectPhoto(activity: Activity) {
        selectPhoto(activity, mConfig)
    }

    private fun selectPhoto(activity: Activity, config: CommonAlbumConfig) {
        selectPhoto(activity, config, object : OnResultCallbackListener<LocalMedia?> {
            override fun onResult(result: ArrayList<LocalMedia?>) {
                postCameraData(result.filterNotNull())
            }

            override fun onCancel() {}
        })
    }

    private fun selectPhoto(
        activity: Activity,
        config: CommonAlbumConfig,
        call: OnResultCallbackListener<LocalMedia?>
    ) {
        val count = _mUploadAlbumLivedata.value?.size ?: 0
        // In mode 0, any media type is offered while the list is empty and only images after that.
        // Modes 1 and 2 fix the type, and any other value allows all types.
        val mediaType = when (config.selectType) {
            0 -> if (count == 0) {
                SelectMimeType.ofAll()
            } else {
                SelectMimeType.ofImage()
            }

            1 -> SelectMimeType.ofImage()
            2 -> SelectMimeType.ofVideo()
            else -> SelectMimeType.ofAll()
        }
        // With nothing chosen yet, up to selectMax items may be picked.
        if (count == 0) {
            CameraUtil.selectAllDefault(activity, config.selectMax, mediaType, call)
        } else {
            // The room left under maxCount is capped at selectMax. For example, maxCount 9 with 4
            // held and selectMax 3 gives min(5, 3) = 3.
            var maxSelectNum = config.maxCount - count
            if (maxSelectNum > config.selectMax) {
                maxSelectNum = config.selectMax
            }
            CameraUtil.selectPhotoDefault(activity, maxSelectNum, mediaType, call)
        }
    }

    fun takePhotoDefault(activity: Activity) {
        CameraUtil.takePhotoDefault(activity, SelectMimeType.ofImage(), object : OnResultCallbackListener<LocalMedia?> {
        override fun onResult(result: ArrayList<LocalMedia?>) {
            postCameraData(result.filterNotNull())
        }

        override fun onCancel() {
        }
    })
    }

    fun getFaultReportEnum() {
        ParkingLotInspection.getInstance().getCommonEnum("FAULT_REPORT", object : HttpUICallback<List<CommonEnumEntity>>(
            _mDeviceFaultReasonLiveData) {})
    }

    fun postFaultReport(deviceId: String, typeList: List<CommonEnumEntity>, images: List<Album>, faultDesc: String) {
        val typeStr = typeList.joinToString(",") { it.enumValueCode }
        // The type codes are joined before launch. The rest runs on the IO dispatcher, so the
        // latch wait below blocks a background thread and not the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            if (images.isNotEmpty()) {
                // 等待所有图片上传完成（成功或失败）后再提交
                val downLatch = CountDownLatch(images.size)
                images.forEach { album ->
                    ParkingLotInspection.getInstance().pictureUpload(File(album.url!!), object : HttpUICallback<JsonObject>(null) {
                        override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                            super.onSuccess(action, data)
                            // The URL is written onto the caller's Album object. A failed upload
                            // leaves uploadFileName untouched.
                            album.uploadFileName = data?.get("absoluteUrl")?.asString
                            downLatch.countDown()
                        }

                        override fun onFail(action: IHttpAction, message: String?, code: Int) {
                            super.onFail(action, message, code)
                            downLatch.countDown()
                        }
                    })
                }
                // Returns once each image's callback has counted down one time.
                downLatch.await()
            }
            // Only images with a non-empty uploadFileName are sent. For example, three images with
            // one failed upload give a string of two comma-joined URLs, and an empty image list
            // gives an empty string.
            val imageStr = images.filter { !it.uploadFileName.isNullOrEmpty() }.joinToString(",") { it.uploadFileName!! }
            ParkingLotInspection.getInstance().postDeviceFaultReport(deviceId, typeStr, imageStr, faultDesc,
            object : HttpUICallback<JsonObject>(null) {
                override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                    super.onSuccess(action, data)
                    // The LiveData carries true on success and false from onFail.
                    _mPostFaultReportLiveData.postValue(true)
                }

                override fun onFail(action: IHttpAction, message: String?, code: Int) {
                    super.onFail(action, message, code)
                    _mPostFaultReportLiveData.postValue(false)
                }
            })
        }

    }
}
