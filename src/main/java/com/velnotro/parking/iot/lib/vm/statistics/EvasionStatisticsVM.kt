/*
 * Pages through one parking lot's evasion orders within a date range and offers actions on a
 * single order: settlement, reorder, detail lookup and closing. The list works like the other
 * statistics models: call init with the lot id, optionally set the range and searchType (default
 * 1), then call loadListData per page to fill the base-class holders. Each order action turns on
 * the loading indicator and passes a callback bound to its own LiveData, so a screen observes one
 * LiveData per action.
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
 * 逃单统计；
 */
class EvasionStatisticsVM : BaseListViewModel<OrderEntity>() {

    /**
     * 停车场id
     */
    private lateinit var parkingLotId:String

    /**
     * 查询类型
     */
    var searchType:Int = 1

    //LiveData

    val orderSettlementLiveData = MutableLiveData<JsonObject>() // 订单结算
    val orderDetailLiveData = MutableLiveData<OrderDetailEntity>() // 订单详情
    val reorderLiveData = MutableLiveData<JsonObject>() // 一键重单
    val closeOrderLiveData = MutableLiveData<JsonObject>() // 关闭订单

    /** 起始时间-范围 */
    private var startTime:Long = 0
    /** 结束时间-范围 */
    private var endTime:Long = 0

    /**
     * 初始化VM,传入停车场id；
     */
    fun init(parkingLotId:String){
        // Must run before loadListData, because the lateinit id throws if it is read unset.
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

        // A bound of -1 is sent as null, which leaves that end open. Any other value becomes the
        // start or end of its local day.
        val startTime = if(this.startTime == -1L) null else formatDate.format(this.startTime) + " 00:00:00"
        val endTime = if(this.endTime == -1L) null else formatDate.format(this.endTime) + " 23:59:59"

        // No summary keys are requested, so only the list, the failure state and the total are
        // filled.
        ParkingLotInspection.getInstance().evasionStatistics(parkingLotId,startTime,endTime,searchType,pageIndex,pageSize, object: HttpPageUICallback<OrderEntity>(listData, loadDefeat, dataTotal){})
    }

    /**
     * 逃单结算；
     */
    fun evasionParkSettlement(orderId:String,type:Int,amount:Int?,fleeReason:String){
        showLoading(true)
        // The nullable amount, type and fleeReason are passed through unchanged, and the outcome
        // arrives in orderSettlementLiveData.
        ParkingLotInspection.getInstance().evasionSettlement(orderId,type,amount, fleeReason,object : HttpUICallback<JsonObject>(orderSettlementLiveData){})
    }

    /**
     * 一键重单；
     */
    fun onKeyReorder(orderId:String){
        showLoading(true)
        // The outcome arrives in reorderLiveData for the screen to observe.
        ParkingLotInspection.getInstance().oneKeyReorder(orderId,object :HttpUICallback<JsonObject>(reorderLiveData){})
    }

    /**
     * 逃单订单详情；
     */
    fun getEvasionOrderDetail(orderId:String){
        showLoading(true)
        // The detail arrives as an OrderDetailEntity in orderDetailLiveData.
        ParkingLotInspection.getInstance().getEvasionBillDetails(orderId,object : HttpUICallback<OrderDetailEntity>(orderDetailLiveData){})
    }


    /**
     * 关闭订单；
     */
    fun closeOrder(orderId:String){
        showLoading(true)
        // The outcome arrives in closeOrderLiveData.
        ParkingLotInspection.getInstance().oneCloseOrder(orderId,object : HttpUICallback<JsonObject>(closeOrderLiveData){})
    }
}
