package com.velnotro.parking.httplib.interfaces

import com.google.gson.JsonObject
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
import com.velnotro.parking.httplib.itv.TBAttribute

import java.io.File

interface IParkingLotInspection {
    /**
     * 进出统计
     * @param parkingId 车场ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     * @return 网络请求动作，用来管理请求周期
     */
    fun inOutStatistics(
        parkingId: String, startTime: String?, endTime: String?, searchType: Int?,
        pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<InOutRecordEntity>
    ): IHttpAction

    /**
     * 收费统计
     * @param parkingId 车场ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     * @return 网络请求动作，用来管理请求周期
     */
    fun chargeStatistics(
        parkingId: String, startTime: String?, endTime: String?,
        searchType: Int?, pageNumber: Int?, pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction

    /**
     * 违停统计
     * @param parkingId 车场ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     * @return 网络请求动作，用来管理请求周期
     */
    fun illegalParkStatistics(
        parkingId: String, startTime: String?, endTime: String?,
        searchType: Int?, pageNumber: Int?, pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction

    /**
     * 逃费统计
     * @param parkingId 车场ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     * @return 网络请求动作，用来管理请求周期
     */
    fun evasionStatistics(
        parkingId: String, startTime: String?, endTime: String?,
        searchType: Int?, pageNumber: Int?, pageSize: Int?,
        callback: HttpPageDataCallback<OrderEntity>
    ): IHttpAction

    /**
     * 获取工作记录
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     * @return 网络请求动作，用来管理请求周期
     */
    fun getWorkRecord(
        startTime: String?, endTime: String?, pageNumber: Int, pageSize: Int,
        callback: HttpPageDataCallback<WorkRecordEntity>
    ): IHttpAction

    /**
     * 获取工作轨迹
     * @param id 工作记录ID
     */
    fun getWorkTrack(id: String, callback: HttpFormatCallback<WorkTrackEntity>): IHttpAction

    /**
     * 上传轨迹
     * @param id 工作记录ID
     */
    fun travelTrajectoryUpload(id: String, trackList: WorkTrackEntity.TrackListBean, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 签到
     * @param signType 签到类型
     * @param parkingId 车场ID
     * @param callback 回调
     * @return 网络请求动作，用来管理请求周期
     */
    fun signIn(
        signType: Int, parkingId: String,
        bean: WorkTrackEntity.TrackListBean, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 获取车场列表
     * @param parkingName 车场名称，模糊查询
     * @param longitude 经度
     * @param latitude 纬度
     * @param callback 回调
     * @return 网络请求动作，用来管理请求周期
     */
    fun getParkingLotList(
        parkingName: String? = null, longitude: Double? = null,
        latitude: Double? = null, callback: HttpFormatCallback<List<ParkingLotEntity>>
    ): IHttpAction

    /**
     * @param parkingId 车场ID
     */
    fun getParkingLotDetails(
        parkingId: String, callback: HttpFormatCallback<ParkingLotDetailEntity>
    ): IHttpAction

    /**
     * 请求异常车辆账单
     * @param id 账单ID
     */
    fun getIllegalParkBill(id: String, callback: HttpFormatCallback<OrderEntity>): IHttpAction

    /**
     * 获取账单详情
     * @param id 账单ID
     */
    fun getIllegalParkBillDetails(
        id: String, callback: HttpFormatCallback<OrderDetailEntity>
    ): IHttpAction

    /**
     * 账单结算
     * @param id 账单ID
     * @param chargeType 支付方式(0=现金，1=云支付，2线下支付)
     * @param actualAmount 实收金额(支付方式为现金时必填)
     */
    fun illegalParkSettlement(
        id: String, chargeType: Int, actualAmount: Int?,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 一键重下单
     * @param id 订单id
     */
    fun oneKeyReorder(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 查询逃费账单
     * @param id 账单ID
     */
    fun getEvasionBillDetails(
        id: String, callback: HttpFormatCallback<OrderDetailEntity>
    ): IHttpAction

    /**
     * 逃费账单结算
     * @param id 账单ID
     * @param chargeType 支付方式(0=现金，1=云支付，2线下支付)
     * @param actualAmount 实收金额(支付方式为现金时必填)
     */
    fun evasionSettlement(
        id: String, chargeType: Int, actualAmount: Int?,
        fleeReason: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 逃费关闭订单
     */
    fun oneCloseOrder(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 关闭车位订单
     * @param deviceId 设备ID
     * @param currentUserId 当前用户ID
     */
    fun closeParkingOrder(
        deviceId: String, currentUserId: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 获取枚举数据
     * @param code 枚举码
     * 异常处理原因:枚举编码(EPR 异常车辆类型, EPH 补单理由, EPS 补单单方, EFR 逃费关闭订单理由, EER 逃费减免理由, EVF  异常处理-缴费关闭订单理由-枚举编码)
     */
    fun getCommonEnum(
        code: String, callback: HttpFormatCallback<List<CommonEnumEntity>>
    ): IHttpAction

    /**
     * 文件上传
     */
    fun pictureUpload(
        file: File, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 保存巡检图片
     * @param deviceId 设备ID
     * @param plateUrl 车牌文件路径
     * @param plateNo 车牌号
     * @param plateColor 车牌颜色：0->蓝牌，1->黄牌；2->黑牌，3->白，9其他
     * @param photoUrls 现场照片逗号分隔
     */
    fun saveInspectionPicture(
        deviceId: String, plateUrl: String, plateNo: String,
        plateColor: String, photoUrls: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 保存非法泊车图片
     * @param deviceId 设备ID
     * @param plateUrl 车牌文件路径
     * @param plateNo 车牌号
     * @param plateColor 车牌颜色：0->蓝牌，1->黄牌；2->黑牌，3->白，9其他
     * @param photoUrls 现场照片逗号分隔
     */
    fun saveIllegalParkPicture(
        deviceId: String, plateUrl: String, plateNo: String,
        plateColor: String, photoUrls: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 车牌识别
     * @param file 需要识别的图片
     */
    fun licensePlateRecognition(
        file: File,
        callback: HttpFormatCallback<LicensePlateEntity>
    ): IHttpAction

    /**
     * 获取设备列表
     * @param parkingId 车场编号
     * @param pageNum 第几页
     * @param pageSize 每页大小
     */
    fun getDeviceList(
        parkingId: String, pageNum: Int, pageSize: Int,
        callback: HttpPageDataCallback<ParkingLockEntity>
    ): IHttpAction

    /**
     * 查询设备二维码
     * @param qrCode 二维码（精准查询）
     * @param parkingNumber 车位编号（模糊查询）
     */
    fun getDeviceQRCode(
        parkingId: String, qrCode: String? = null, parkingNumber: String? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 更换二维码
     * @param newQrcodeId 新二维码（精准查询）
     * @param oldQrcodeId 老二维码（精准查询）
     * @param deviceId 设备id
     */
    fun exchangeQRCode(
        deviceId: String, newQrcodeId: String, oldQrcodeId: String,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 设备录入
     * @param parkId 车场编号
     * @param parkingNumber 车位编号
     * @param firstQrcode 二维码
     * @param secQrcode 第二二维码
     * @param thirdQrcode 第三二维码
     * @param deviceId 设备id
     */
    fun deviceEntering(
        parkId: String, parkingNumber: String?, deviceId: String,
        firstQrcode: String, secQrcode: String? = null,
        thirdQrcode: String? = null,
        callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 获取车位详情
     * @param deviceId 设备ID
     */
    fun getDeviceDetails(
        deviceId: String, callback: HttpFormatCallback<ParkingLockDetailEntity>
    ): IHttpAction

    /**
     * 查看固件升级任务
     * @param deviceId 设备ID
     */
    fun getFirmwareUpgradeMission(
        deviceId: String, callback: HttpFormatCallback<List<FirmwareUpdateVersion>>
    ): IHttpAction

    /**
     * 获取设备日志列表
     * @param deviceId 设备ID
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 页码
     * @param pageSize 每页
     */
    fun getDeviceLogList(
        deviceId: String, startTime: String?, endTime: String?,
        pageNumber: Int, pageSize: Int,
        callback: HttpFormatCallback<BasePageResponse<DeviceLogEntity>>
    ): IHttpAction

    /**
     * 获取设备车位记录列表
     * @param deviceId 设备Id
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param pageNumber 页码
     * @param pageSize 每页
     */
    fun getDeviceParkingRecordList(
        deviceId: String, startTime: String?, endTime: String?,
        pageNumber: Int, pageSize: Int,
        callback: HttpFormatCallback<BasePageResponse<DeviceParkingRecordEntity>>
    ): IHttpAction

    /**
     * 上传设备故障
     * @param deviceId 设备Id
     * @param faultTypeCodes 故障描述枚举逗号分隔
     * @param imageUrls 图片地址
     * @param faultDesc 故障描述
     */
    fun postDeviceFaultReport(
        deviceId: String, faultTypeCodes: String, imageUrls: String?,
        faultDesc: String?, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 获取工程模式点位数据
     * @param deviceId 设备ID
     */
    fun getDevicePointData(
        deviceId: String,
        callback: HttpFormatCallback<List<PointDataEntity>>
    ): IHttpAction

    /**
     * 查询app升级任务
     */
    fun getAppUpgradeMission(callback: HttpFormatCallback<TSAppUpgradePackage>): IHttpAction

    /**
     * 查询是否电子签约
     */
    fun getSignStatus(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 点位数据发下设备
     * @param deviceId 设备Id
     * @param commonList 数据集合
     */
    fun sendPointDataToDevice(
        deviceId: String, commonList: List<TBAttribute>, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction

    /**
     * 一键读取地磁
     */
    fun onKeyReadAll(callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取消息列表
     * @param parkingName 车场名称
     * @param startTime 开始时间
     * @param endTime 结束时间
     * @param messageType 分类消息类型 ( 101 车位锁异常, 102 系统消息, 103 车辆签约消息, 104 支付异常消息,999 其它)
     * @param pageNumber 第几页
     * @param pageSize 页面大小
     */
    fun getMessageList(
        parkingName: String?, startTime: String?, endTime: String?, messageType: Int?,
        pageNumber: Int?, pageSize: Int?, callback: HttpPageDataCallback<MessageEntity>
    ): IHttpAction

    /**
     * 设置消息已读
     * @param id 消息id
     */
    fun setMessageRead(id: String, callback: HttpFormatCallback<JsonObject>): IHttpAction

    /**
     * 获取消息详情
     * @param id 消息id
     */
    fun getMessageDetail(
        id: String, callback: HttpFormatCallback<MessageDetailEntity>
    ): IHttpAction

    /**
     * 切换运营中心
     * @param operationCenterId 运营中心id
     */
    fun switchOperationCenter(
        operationCenterId: String, callback: HttpFormatCallback<JsonObject>
    ): IHttpAction
}
