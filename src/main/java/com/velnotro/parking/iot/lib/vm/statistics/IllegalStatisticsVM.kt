/*
 * Pages through one parking lot's violation orders within a date range and handles single orders:
 * fetching a bill, settling it and loading its detail. The lot id must be given through init
 * before paging. The range and searchType (default 1) shape each loadListData request, which fills
 * the base-class holders. Each single-order call binds its callback to a dedicated LiveData, so
 * results reach the screen only through those LiveData fields.
 */
package com.velnotro.parking.iot.lib.vm.statistics

import androidx.lifecycle.MutableLiveData
import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.OrderDetailEntity
import com.velnotro.parking.httplib.entity.OrderEntity
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 违章统计
 */
class IllegalStatisticsVM : BaseListViewModel<OrderEntity>() {

    /** 停车场id */
    private lateinit var parkingLotId:String

    /**
     * 查询类型
     */
    var searchType:Int = 1

    //LiveData

    val payByTimeOrderLiveData = MutableLiveData<OrderEntity>() // 违章账单
    val orderSettlementLiveData = MutableLiveData<JsonObject>() // 订单结算
    val orderDetailLiveData = MutableLiveData<OrderDetailEntity>() // 订单详情

    /** 起始时间-范围 */
    private var startTime:Long = 0
    /** 结束时间-范围 */
    private var endTime:Long = 0

    /**
     * 初始化VM,传入停车场id；
     */
    fun init(parkingLotId:String){
        // Required before loadListData, because the lateinit id throws if it is read unset.
        this.parkingLotId = parkingLotId
    }

    /**
     * 设置时间范围；
     */
    fun setDateRange(startTime:Long,endTime:Long){
        this.startTime = startTime
        this.endTime = endTime
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // A bound of -1 becomes null, so that end is open. Any other millisecond value becomes the
        // first or last second of its local day.
        val startTime = if(this.startTime == -1L) null else formatDate.format(this.startTime) + " 00:00:00"
        val endTime = if(this.endTime == -1L) null else formatDate.format(this.endTime) + " 23:59:59"

        // No summary keys are requested, unlike the charge and in-out models.
        ParkingLotInspection.getInstance().illegalParkStatistics(parkingLotId,startTime,endTime,searchType,pageIndex,pageSize, object: HttpPageUICallback<OrderEntity>(listData, loadDefeat, dataTotal){})
    }

    /**
     * 获取违章账单
     */
    fun getPayByDurationOrder(orderId:String){
        // Unlike the other order calls here, this one does not turn on the loading indicator. The
        // bill arrives in payByTimeOrderLiveData.
        ParkingLotInspection.getInstance().getIllegalParkBill(orderId,object : HttpUICallback<OrderEntity>(payByTimeOrderLiveData){})
    }

    /**
     * 违章结算；
     */
    fun illegalParkSettlement(orderId:String,type:Int,amount:Int?){
        showLoading(true)
        // The nullable amount is passed through with type, and the outcome arrives in
        // orderSettlementLiveData.
        ParkingLotInspection.getInstance().illegalParkSettlement(orderId,type,amount,object : HttpUICallback<JsonObject>(orderSettlementLiveData){})
    }

    /**
     * 违章订单详情；
     */
    fun getIllegalOrderDetail(orderId:String){
        showLoading(true)
        // The detail arrives in orderDetailLiveData.
        ParkingLotInspection.getInstance().getIllegalParkBillDetails(orderId,object : HttpUICallback<OrderDetailEntity>(orderDetailLiveData){})
    }

}
