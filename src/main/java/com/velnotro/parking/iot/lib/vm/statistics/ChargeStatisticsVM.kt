/*
 * Pages through one parking lot's charge records within a date range and publishes the received
 * and refund totals with each page. A screen calls init with the lot id first. It may then set the
 * range and searchType, after which the base list flow calls loadListData once per page. The
 * request fills the shared base-class list, failure and total holders. The two summary totals go
 * to their own LiveData.
 */
package com.velnotro.parking.iot.lib.vm.statistics

import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.OrderEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 收费统计；
 */
class ChargeStatisticsVM : BaseListViewModel<OrderEntity>() {

    /** 停车场id */
    private lateinit var parkingLotId:String

    val totalProceedsLiveData = MutableLiveData<Int>() // 实收金额
    val totalRefundLiveData = MutableLiveData<Int>() // 应退金额


    /**
     * 查询类型
     */
    var searchType:Int? = null

    /** 起始时间-范围 */
    private var startTime:Long = 0
    /** 结束时间-范围 */
    private var endTime:Long = 0

    /**
     * 初始化VM,传入停车场id；
     */
    fun init(parkingLotId:String){
        // Must run before any loadListData call, because reading the lateinit id earlier throws
        // UninitializedPropertyAccessException.
        this.parkingLotId = parkingLotId
    }

    /**
     * 设置时间范围；
     */
    fun setDateRange(startTime:Long,endTime:Long){
        // Both values are epoch milliseconds, and -1 for either end drops that bound from the
        // query. Left at the default 0, a bound falls on the epoch day in the device's default
        // time zone.
        this.startTime = startTime
        this.endTime = endTime
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)

        val formatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

        // Widens each bound to a whole day: the start becomes "yyyy-MM-dd 00:00:00" and the end
        // "yyyy-MM-dd 23:59:59". Equal start and end milliseconds therefore cover that full day.
        val startTime = if(this.startTime == -1L) null else formatDate.format(this.startTime) + " 00:00:00"
        val endTime = if(this.endTime == -1L) null else formatDate.format(this.endTime) + " 23:59:59"

        // The key list names the extra summary fields handed to the callback with the page;
        // onSuccess reads them back from moreData.
        ParkingLotInspection.getInstance().chargeStatistics(parkingLotId,startTime,endTime,searchType,pageIndex,pageSize, object: HttpPageUICallback<OrderEntity>(listData, loadDefeat, dataTotal, listOf("totalProceeds", "totalRefund")){
            override fun onSuccess(
                action: IHttpAction,
                totalCount: Int,
                data: MutableList<OrderEntity>,
                moreData: HashMap<String, Any>
            ) {
                // Calling super first lets the base callback store the page and total before the
                // summaries are posted.
                super.onSuccess(action, totalCount, data, moreData)
                moreData.apply {

                    this["totalProceeds"]?.apply {
                        // Parsed through the value's string form, so it must print as a plain
                        // integer. postValue accepts the update from any thread.
                        totalProceedsLiveData.postValue(this.toString().toInt())
                    }

                    this["totalRefund"]?.apply {
                        totalRefundLiveData.postValue(this.toString().toInt())
                    }
                }
            }

        })
    }

}
