/*
 * Builds request parameter maps for the parking-lot inspection features and hands each one, with
 * an endpoint path and the caller's callback, to the inherited doPost or doPostFile, returning the
 * IHttpAction that call gives back. One shared instance is created lazily through the companion
 * object, and every method builds a fresh mutable map, so no request state is kept between calls.
 * All requests except the app upgrade query use TSmartEnvironment.instance.userApi as the base;
 * that one uses deviceApi. The two image uploads go through doPostFile. Optional arguments are
 * mostly added only when present, so an absent filter is left out of the map rather than sent as
 * null.
 */
package com.velnotro.parking.httplib

import android.util.Log
import com.google.gson.JsonObject
import com.velnotro.parking.httplib.api.BaseApi
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.callback.HttpPageDataCallback
import com.velnotro.parking.httplib.entity.BasePageResponse
import com.velnotro.parking.httplib.entity.CommonEnumEntity
import com.velnotro.parking.httplib.entity.DeviceLogEntity
import com.velnotro.parking.httplib.entity.DeviceParkingRecordEntity
import com.velnotro.parking.httplib.entity.FirmwareUpdateVersion
import com.velnotro.parking.httplib.entity.InOutRecordEntity
import com.velnotro.parking.httplib.entity.LicensePlateEntity
import com.velnotro.parking.httplib.entity.MessageDetailEntity
import com.velnotro.parking.httplib.entity.MessageEntity
import com.velnotro.parking.httplib.entity.OrderDetailEntity
import com.velnotro.parking.httplib.entity.OrderEntity
import com.velnotro.parking.httplib.entity.ParkingLockDetailEntity
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.httplib.entity.ParkingLotDetailEntity
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.httplib.entity.PointDataEntity
import com.velnotro.parking.httplib.entity.TSAppUpgradePackage
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import com.velnotro.parking.httplib.entity.WorkTrackEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.interfaces.IParkingLotInspection
import com.velnotro.parking.httplib.itv.DataTypeEnum
import com.velnotro.parking.httplib.itv.TBAttribute
import java.io.File

/**
 * Api，封装了车场巡检相关的网络请求
 */
class ParkingLotInspection: BaseApi(), IParkingLotInspection {
    /**
     * Holds the single shared client, which callers reach as ParkingLotInspection.instance from
     * Kotlin or through the accessor below.
     */
    companion object {
        /**
         * With SYNCHRONIZED mode, concurrent first accesses wait on a lock so the initializer runs
         * once, and every later access returns that same object without locking again.
         */
        val instance: ParkingLotInspection by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ParkingLotInspection()
        }
        /**
         * The instance property's getter already has the JVM name getInstance, so this function is
         * given the JVM name instance to avoid a signature clash; both return the same lazily
         * built object.
         */
        @JvmName("instance") fun getInstance(): ParkingLotInspection = instance
    }

    /**
     * 签到状态
     */
    override fun getSignStatus(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // The sign status query takes no parameters, but an empty map is still passed because
        // doPost always takes one.
        val map = mutableMapOf<String, Any?>()
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/signStatus", map, callback)
    }

    /**
     * 巡检签到
     * @param parkingId 车场id
     * @param signType 签到类型
     */

    override fun signIn(
        signType: Int,
        parkingId: String,
        bean: WorkTrackEntity.TrackListBean,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // The position sample is flattened into top-level keys (longitude, latitude, location,
        // speed, bearing, time) next to signType and parkingId, rather than nested as one object
        // as in the track upload.
        val map = mutableMapOf<String, Any?>()
        map["signType"] = signType
        map["longitude"] = bean.longitude
        map["latitude"] = bean.latitude
        // With the explicit non-null String type, a null location cannot reach the map: a nullable
        // source would not compile, and a null coming from a Java getter would throw here.
        val location: String = bean.location
        map["location"] = location
        map["speed"] = bean.speed
        map["bearing"] = bean.bearing
        map["time"] = bean.time
        map["parkingId"] = parkingId
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/sign", map, callback)
    }

    /**
     * 获取我的工作日志
     */

    override fun getWorkRecord(
        startTime: String?,
        endTime: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpPageDataCallback<WorkRecordEntity>
    ): IHttpAction {
        // Start and end times are optional filters, but paging is always sent. For example,
        // startTime null, endTime set, page 1 and size 20 give a map with only endTime, pageNumber
        // and pageSize.
        val map = mutableMapOf<String, Any?>()
        if (startTime != null) map["startTime"] = startTime
        if (endTime != null) map["endTime"] = endTime
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/workRecord/list", map, callback)
    }

    /**
     * 获取我的工作轨迹
     */

    override fun getWorkTrack(
        id: String,
        callback: HttpFormatCallback<WorkTrackEntity>
    ): IHttpAction {
        // The track is looked up by a single record id, the same id that travelTrajectoryUpload
        // takes as its sign record id.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/track/info", map, callback)
    }

    /**
     * 行程轨迹上传
     * @param id 签到记录id
     */
    override fun travelTrajectoryUpload(
        id: String,
        trackListBean: WorkTrackEntity.TrackListBean,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Each call carries exactly one position, wrapped in a one-element list under trackList,
        // so the request shape stays a list even though only one point is sent per call.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        map["trackList"] = listOf(trackListBean)
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/track/upload", map, callback)
    }

    /**
     * 消息列表
     * @param parkingName 车场名称
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param messageType 消息类型
     */

    override fun getMessageList(
        parkingName: String?,
        startTime: String?,
        endTime: String?,
        messageType: Int?,
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<MessageEntity>
    ): IHttpAction {
        // Every filter and both paging values are nullable and checked one by one. A null value
        // leaves its key out, so a call with all of them null posts an empty map.
        val map = mutableMapOf<String, Any?>()
        if (parkingName != null) map["parkingName"] = parkingName
        if (startTime != null) map["startTime"] = startTime
        if (endTime != null) map["endTime"] = endTime
        if (messageType != null) map["messageType"] = messageType
        if (pageNumber != null) map["pageNumber"] = pageNumber
        if (pageSize != null) map["pageSize"] = pageSize
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/message/list", map, callback)
    }

    /**
     *  消息详情
     * @param id 消息id
     */

    override fun getMessageDetail(
        id: String,
        callback: HttpFormatCallback<MessageDetailEntity>
    ): IHttpAction {
        // The message is chosen by id alone; no paging or filter is sent.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/message/info", map, callback)
    }
    /**
     * 消息标记已读
     * @param id
     */

    override fun setMessageRead(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Marks one message by id; onKeyReadAll below covers every message with no parameters.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/message/read", map, callback)
    }

    /**
     * 消息全部标记已读
     */
    override fun onKeyReadAll(callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // As with the sign status query, an empty map is sent because the endpoint takes no
        // parameters.
        val map = mutableMapOf<String, Any?>()
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/message/allRead", map, callback)
    }

    /**
     * @param parkingName 车场名称
     * @param longitude 经度
     * @param latitude 纬度
     */
    override fun getParkingLotList(
        parkingName: String?,
        longitude: Double?,
        latitude: Double?,
        callback: HttpFormatCallback<List<ParkingLotEntity>>
    ): IHttpAction {
        // Longitude and latitude are checked separately, so a call can send one coordinate without
        // the other; with both null, only parkingName, if given, is posted.
        val map = mutableMapOf<String, Any?>()
        if (parkingName != null) map["parkingName"] = parkingName
        if (longitude != null) map["longitude"] = longitude
        if (latitude != null) map["latitude"] = latitude
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/park/list", map, callback)
    }
    /**
     * 获取车场统计信息
     *
     */

    override fun getParkingLotDetails(
        parkingId: String,
        callback: HttpFormatCallback<ParkingLotDetailEntity>
    ): IHttpAction {
        // Only the lot id is sent; the callback's ParkingLotDetailEntity type decides how the
        // response is read.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/park/info", map, callback)
    }
    /**
     *  获取车场设备列表
     */

    override fun getDeviceList(
        parkingId: String,
        pageNum: Int,
        pageSize: Int,
        callback: HttpPageDataCallback<ParkingLockEntity>
    ): IHttpAction {
        // Paging here uses the keys pageNum and pageSize, not the pageNumber key that the other
        // list requests in this class send.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        map["pageNum"] = pageNum
        map["pageSize"] = pageSize
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/device/list", map, callback)
    }

    /**
     * 获取设备详情
     */

    override fun getDeviceDetails(
        deviceId: String,
        callback: HttpFormatCallback<ParkingLockDetailEntity>
    ): IHttpAction {
        // The device is chosen by deviceId alone, the same key that the fault report, point data
        // and log requests use.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/device/info", map, callback)
    }

    /**
     * 车牌识别
     */
    override fun licensePlateRecognition(
        file: File,
        callback: HttpFormatCallback<LicensePlateEntity>
    ): IHttpAction {
        // The File object itself is put under the key image, and the map goes through doPostFile
        // instead of doPost, the route this class uses for both image uploads.
        val map = mutableMapOf<String, Any?>()
        map["image"] = file
        return doPostFile(TSmartEnvironment.instance.userApi, "/recognition/plate", map, callback)
    }

    /**
     *  图片上传
     */
    override fun pictureUpload(file: File, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        val map = mutableMapOf<String, Any?>()
        // File.length() returns 0 for a missing file instead of throwing, so a bad path logs a
        // length of 0 and the upload is still attempted.
        Log.i("PictureUploadLog","$file  ${file.length()}")
        map["image"] = file
        return doPostFile(TSmartEnvironment.instance.userApi, "/picture/upload", map, callback)
    }

    /**
     * 设备报修上报
     *
     * @param deviceId 设备id
     * @param faultTypeCodes 故障类型编码
     * @param imageUrls 图片地址
     * @param faultDesc 故障描述
     */

    override fun postDeviceFaultReport(
        deviceId: String,
        faultTypeCodes: String,
        imageUrls: String?,
        faultDesc: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // deviceId and faultTypeCodes are always sent, while images and description are added
        // conditionally, with different rules for each as shown below.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        map["faultTypeCodes"] = faultTypeCodes
        // let is called without a safe call, so the block runs even for null. isNullOrEmpty then
        // skips both null and an empty string, and a non-empty value is sent under the key
        // imagesUrls.
        imageUrls.let {
            if (!it.isNullOrEmpty()) {
                map["imagesUrls"] = it
            }
        }
        // Only null is skipped here, so an empty description is still sent. For example, imageUrls
        // "" and faultDesc "" produce a map with faultDesc but no imagesUrls.
        faultDesc.let {
            if (it != null) {
                map["faultDesc"] = it
            }
        }

        return doPost(TSmartEnvironment.instance.userApi, "/device/faultReport", map, callback)
    }

    /**
     * 巡检拍照成功
     *
     * @param deviceId 设备id
     * @param plateNo 车牌号码
     * @param plateUrl 车牌图片url
     * @param plateColor 车牌颜色
     * @param photoUrls 车身图片
     */
    override fun saveInspectionPicture(
        deviceId: String,
        plateUrl: String,
        plateNo: String,
        plateColor: String,
        photoUrls: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // All five fields are required, non-null Strings. The same keys are sent by
        // saveIllegalParkPicture, and only the endpoint path tells the two records apart.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        map["plateUrl"] = plateUrl
        map["plateNo"] = plateNo
        map["plateColor"] = plateColor
        map["photoUrls"] = photoUrls
        return doPost(TSmartEnvironment.instance.userApi, "/polling/save", map, callback)
    }

    /**
     * 违停拍照成功
     *
     * @param deviceId 设备id
     * @param plateNo 车牌号码
     * @param plateUrl 车牌图片url
     * @param plateColor 车牌颜色
     * @param photoUrls 车身图片
     */
    override fun saveIllegalParkPicture(
        deviceId: String,
        plateUrl: String,
        plateNo: String,
        plateColor: String,
        photoUrls: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Same map as the inspection photo save; the /illegal/save path is what files this as an
        // illegal-parking record.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        map["plateUrl"] = plateUrl
        map["plateNo"] = plateNo
        map["plateColor"] = plateColor
        map["photoUrls"] = photoUrls
        return doPost(TSmartEnvironment.instance.userApi, "/illegal/save", map, callback)
    }

    /**
     * 获取设备二维码信息
     */

    override fun getDeviceQRCode(
        parkingId: String,
        qrCode: String?,
        parkingNumber: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // parkingId is required, while qrCode and parkingNumber narrow the lookup only when
        // non-null.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        if (qrCode != null) map["qrCode"] = qrCode
        if (parkingNumber != null) map["parkingNumber"] = parkingNumber
        return doPost(TSmartEnvironment.instance.userApi, "/qrcode/list", map, callback)

    }
    /**
     * 设备二维码换绑
     *
     */

    override fun exchangeQRCode(
        deviceId: String,
        newQrcodeId: String,
        oldQrcodeId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Both the new and the old QR code ids are required, so the caller must know the currently
        // bound code before it can rebind.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        map["newQrcodeId"] = newQrcodeId
        map["oldQrcodeId"] = oldQrcodeId
        return doPost(TSmartEnvironment.instance.userApi, "/qrcode/update", map, callback)
    }

    /**
     * 设备入场
     *
     */

    override fun deviceEntering(
        parkId: String,
        parkingNumber: String?,
        deviceId: String,
        firstQrcode: String,
        secQrcode: String?,
        thirdQrcode: String?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // parkId and firstQrcode are always sent; the parking number and the second and third QR
        // codes are added only when non-null.
        val map = mutableMapOf<String, Any?>()
        map["parkId"] = parkId
        if (parkingNumber != null) map["parkingNumber"] = parkingNumber
        // The deviceId argument is sent under the key sn, not deviceId as in the other device
        // requests here.
        map["sn"] = deviceId
        map["firstQrcode"] = firstQrcode
        if (secQrcode != null) map["secQrcode"] = secQrcode
        if (thirdQrcode != null) map["thirdQrcode"] = thirdQrcode
        return doPost(TSmartEnvironment.instance.userApi, "/device/entering", map, callback)
    }
    /**
     * 收费统计（已收费）
     *
     * @param startTime
     * @param endTime
     * @param searchType
     * @param pageNumber
     * @param pageSize
     */

    override fun chargeStatistics(
        parkingId: String,
        startTime: String?,
        endTime: String?,
        searchType: Int?,
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction {
        // Each ?.let runs its block only for a non-null value, which has the same effect as the
        // if-not-null checks used in the earlier methods; parkingId is the only required filter.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        startTime?.let { map["startTime"] = it }
        endTime?.let { map["endTime"] = it }
        searchType?.let { map["searchType"] = it }
        pageNumber?.let { map["pageNumber"] = it }
        pageSize?.let { map["pageSize"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/charge/statistics", map, callback)
    }
    /**
     * 进出统计
     */
    override fun inOutStatistics(
        parkingId: String,
        startTime: String?,
        endTime: String?,
        searchType: Int?,
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<InOutRecordEntity>
    ): IHttpAction {
        // Same parameter set and null handling as chargeStatistics; only the path and the
        // InOutRecordEntity page type differ.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        startTime?.let { map["startTime"] = it }
        endTime?.let { map["endTime"] = it }
        searchType?.let { map["searchType"] = it }
        pageNumber?.let { map["pageNumber"] = it }
        pageSize?.let { map["pageSize"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/inout/statistics", map, callback)
    }

    /**
     * 违停统计
     *
     * @param startTime
     * @param endTime
     * @param searchType
     * @param pageNumber
     * @param pageSize
     */
    override fun illegalParkStatistics(
        parkingId: String,
        startTime: String?,
        endTime: String?,
        searchType: Int?,
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction {
        // Same optional filter handling as the other statistics calls; the results come back as
        // OrderEntity pages, the same type as charge and evasion statistics.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        startTime?.let { map["startTime"] = it }
        endTime?.let { map["endTime"] = it }
        searchType?.let { map["searchType"] = it }
        pageNumber?.let { map["pageNumber"] = it }
        pageSize?.let { map["pageSize"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/illegal/statistics", map, callback)
    }

    /**
     * 违停账单（计算后）
     */

    override fun getIllegalParkBill(
        id: String,
        callback: HttpFormatCallback<OrderEntity>
    ): IHttpAction {
        // Fetches the illegal-parking bill by id from the timingCharge path, typed as OrderEntity,
        // while getIllegalParkBillDetails below reads OrderDetailEntity from /illegal/info.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/illegal/timingCharge/info", map, callback)
    }
    /**
     * 违停账单详情
     * @param id 违停账单Id
     */

    override fun getIllegalParkBillDetails(
        id: String,
        callback: HttpFormatCallback<OrderDetailEntity>
    ): IHttpAction {
        // The same id is used, but through the /illegal/info path, which the callback reads as
        // OrderDetailEntity.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/illegal/info", map, callback)
    }

    /**
     * 违停账单结算
     */

    override fun illegalParkSettlement(
        id: String,
        chargeType: Int,
        actualAmount: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // id and chargeType are always sent; actualAmount is added only when non-null, so a null
        // amount leaves the key out entirely rather than sending zero.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        map["chargeType"] = chargeType
        actualAmount?.let { map["actualAmount"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/illegal/settlement", map, callback)

    }
    /**
     * 逃费统计
     *
     * @param startTime
     * @param endTime
     * @param searchType
     * @param pageNumber
     * @param pageSize
     */
    override fun evasionStatistics(
        parkingId: String,
        startTime: String?,
        endTime: String?,
        searchType: Int?,
        pageNumber: Int?,
        pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction {
        // Same filters and null handling as the other statistics calls, sent to the /flee path.
        val map = mutableMapOf<String, Any?>()
        map["parkingId"] = parkingId
        startTime?.let { map["startTime"] = it }
        endTime?.let { map["endTime"] = it }
        searchType?.let { map["searchType"] = it }
        pageNumber?.let { map["pageNumber"] = it }
        pageSize?.let { map["pageSize"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/flee/statistics", map, callback)
    }

    /**
     * 逃费账单详情
     *
     */

    override fun getEvasionBillDetails(
        id: String,
        callback: HttpFormatCallback<OrderDetailEntity>
    ): IHttpAction {
        // Reads evasion bill details by id as OrderDetailEntity, mirroring
        // getIllegalParkBillDetails on the /flee path.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/flee/info", map, callback)
    }
    /**
     * 一键重开
     *
     */
    override fun oneKeyReorder(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Reopening an evasion order takes only its id and posts to /flee/reorder.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/flee/reorder", map, callback)
    }
    /**
     * 一键关单
     *
     */
    override fun oneCloseOrder(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction {
        // Closing takes the same single id but posts under /order/flee/close, not the /flee prefix
        // that reopening uses.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        return doPost(TSmartEnvironment.instance.userApi, "/order/flee/close", map, callback)
    }

    /**
     * 逃费结算
     */
    override fun evasionSettlement(
        id: String,
        chargeType: Int,
        actualAmount: Int?,
        fleeReason: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // Unlike illegalParkSettlement, this call also requires fleeReason; actualAmount is again
        // left out when null.
        val map = mutableMapOf<String, Any?>()
        map["id"] = id
        map["chargeType"] = chargeType
        map["fleeReason"] = fleeReason
        actualAmount?.let { map["actualAmount"] = it }
        return doPost(TSmartEnvironment.instance.userApi, "/flee/settlement", map, callback)
    }

    /**
     * 获取设备点位信息
     *
     */

    override fun getDevicePointData(
        deviceId: String,
        callback: HttpFormatCallback<List<PointDataEntity>>
    ): IHttpAction {
        // The response is read as a list of PointDataEntity, one entry per point reported for the
        // device.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/device/pointData", map, callback)

    }

    override fun sendPointDataToDevice(
        deviceId: String,
        commonList: List<TBAttribute>,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        // The device id goes in first; the point values are normalized in the loop below before
        // being added under commandList.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        // 布尔类型点位的值由 1/0 转为 true/false
        commonList.forEach {
            // Each item of commonList is changed in place, so the caller's own TBAttribute objects
            // leave here holding Boolean values. For BOOL points the string form of v must parse
            // as an integer: "1" becomes true, and "0" or any other integer becomes false.
            // A v that is already a Boolean is left as it is, so the same list may be sent again.
            // Any other non-integer makes toInt() throw NumberFormatException before any request
            // is built.
            if(it.t == DataTypeEnum.BOOL.value && it.v !is Boolean){
                var value = it.v.toString().toInt()
                it.v = value == 1
            }
        }
        // The list object itself, with its BOOL entries already converted, is placed under
        // commandList; entries of other types are sent exactly as the caller gave them.
        map["commandList"] = commonList
        return doPost(TSmartEnvironment.instance.userApi, "/appUser/device/control", map, callback)

    }

    override fun getFirmwareUpgradeMission(
        deviceId: String,
        callback: HttpFormatCallback<List<FirmwareUpdateVersion>>
    ): IHttpAction {
        // Only deviceId is sent, and the result is read as a list of FirmwareUpdateVersion entries
        // for that device.
        val map = mutableMapOf<String, Any?>()
        map["deviceId"] = deviceId
        return doPost(TSmartEnvironment.instance.userApi, "/firmware/list/getByDeviceId", map, callback)
    }
    /**
     * 获取App升级信息
     */

    override fun getAppUpgradeMission(callback: HttpFormatCallback<TSAppUpgradePackage>): IHttpAction {
        val map = mutableMapOf<String, Any?>()
        // applicationType is always 0 here and projectId is read from TSmartEnvironment at call
        // time; this is the only request in the class sent to deviceApi instead of userApi.
        map["applicationType"] = 0
        map["projectId"] = TSmartEnvironment.instance.projectId
        return doPost(TSmartEnvironment.instance.deviceApi, "/panel/getUpgradePackage", map, callback)

    }
    /**
     * 切换运营中心
     */

    override fun switchOperationCenter(
        operationCenterId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map = mutableMapOf<String, Any?>()
        // The id is sent under operationCenterId to the /systemUser path; the result comes back as
        // a plain JsonObject.
        map["operationCenterId"] = operationCenterId
        return doPost(TSmartEnvironment.instance.userApi, "/systemUser/change/operation", map, callback)

    }

    override fun getCommonEnum(
        code: String,
        callback: HttpFormatCallback<List<CommonEnumEntity>>
    ): IHttpAction {
        val map = mutableMapOf<String, Any?>()
        // The code argument is sent under the key enumCode, and the response is read as a list of
        // CommonEnumEntity.
        map["enumCode"] = code
        return doPost(TSmartEnvironment.instance.userApi, "/common/enum", map, callback)

    }

    override fun closeParkingOrder(
        deviceId: String,
        currentUserId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction {
        val map = mutableMapOf<String, Any?>()
        // The request carries deviceId under the key deviceId and is posted to the
        // /device/setDeviceIdle path.
        map["deviceId"] = deviceId
        return doPost(TSmartEnvironment.instance.userApi, "/device/setDeviceIdle", map, callback)

    }

    override fun getDeviceLogList(
        deviceId: String,
        startTime: String?,
        endTime: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<BasePageResponse<DeviceLogEntity>>
    ): IHttpAction {
        // The callback type here is HttpFormatCallback wrapping BasePageResponse rather than
        // HttpPageDataCallback, so the page wrapper reaches the caller as part of the parsed
        // result.
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["deviceId"] = deviceId
        startTime?.let {
            // isNullOrBlank drops blank strings too, so a time of "" or "  " is left out here,
            // whereas the statistics calls above send an empty string as is.
            if(!it.isNullOrBlank()) map["startTime"] = it
        }
        endTime?.let {
            if(!it.isNullOrBlank()) map["endTime"] = it
        }
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doPost(TSmartEnvironment.instance.userApi, "/device/deivceLog", map, callback)

    }

    override fun getDeviceParkingRecordList(
        deviceId: String,
        startTime: String?,
        endTime: String?,
        pageNumber: Int,
        pageSize: Int,
        callback: HttpFormatCallback<BasePageResponse<DeviceParkingRecordEntity>>
    ): IHttpAction {
        val map: MutableMap<String, Any?> = mutableMapOf()
        map["deviceId"] = deviceId
        // The operation center id is read from TSmartCore at the moment the request is built, with
        // no null check, so whatever value it holds then is sent.
        map["operationCenterId"] = TSmartCore.instance.currentOperationCenterId
        startTime?.let {
            // As in the log query, a blank start or end time is treated as absent, while paging
            // values are always sent.
            if(!it.isNullOrBlank()) map["startTime"] = it
        }
        endTime?.let {
            if(!it.isNullOrBlank()) map["endTime"] = it
        }
        map["pageNumber"] = pageNumber
        map["pageSize"] = pageSize
        return doPost(TSmartEnvironment.instance.userApi, "/device/orderList", map, callback)
    }
}
