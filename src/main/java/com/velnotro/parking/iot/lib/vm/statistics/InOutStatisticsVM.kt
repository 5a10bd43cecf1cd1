/*
 * Pages through one parking lot's entry and exit records within a date range and publishes the
 * entry and exit totals with each page. A screen calls init with the lot id first. It may then
 * adjust the range and the nullable searchType before the base flow calls loadListData per page.
 * The records fill the shared base-class holders, while the two counts go to separate LiveData.
 */
package com.velnotro.parking.iot.lib.vm.statistics

import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.InOutRecordEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * 进出统计；
 */
class InOutStatisticsVM : BaseListViewModel<InOutRecordEntity>() {

    /** 停车场id */
    private lateinit var parkingLotId:String

    /** 起始时间-范围 */
    private var startTime:Long = 0
    /** 结束时间-范围 */
    private var endTime:Long = 0

    /**
     * 查询类型
     */
    var searchType:Int? = null

    val totalIntLiveData = MutableLiveData<Int>() // 入场总数
    val totalOutLiveData = MutableLiveData<Int>() // 出场总数

    /**
     * 初始化VM,传入停车场id；
     */
    fun init(parkingLotId:String){
        // Must precede loadListData, because the lateinit id throws if it is read unset.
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

        // A bound of -1 turns into null, leaving that end open. Otherwise each bound becomes a
        // full-day boundary: 00:00:00 for the start and 23:59:59 for the end.
        val startTime = if(this.startTime == -1L) null else formatDate.format(this.startTime) + " 00:00:00"
        val endTime = if(this.endTime == -1L) null else formatDate.format(this.endTime) + " 23:59:59"

        // The key list tells the callback which summary fields to supply in moreData.
        ParkingLotInspection.getInstance().inOutStatistics(parkingLotId,startTime,endTime,searchType,pageIndex,pageSize, object: HttpPageUICallback<InOutRecordEntity>(listData, loadDefeat, dataTotal, listOf("totalIn", "totalOut")){
            override fun onSuccess(
                action: IHttpAction,
                totalCount: Int,
                data: MutableList<InOutRecordEntity>,
                moreData: HashMap<String, Any>
            ) {
                // Super runs first so the page and total are stored before the counts are posted.
                super.onSuccess(action, totalCount, data, moreData)

                moreData.apply {

                    this["totalIn"]?.apply {
                        // Parsed through the value's string form, so it must print as a plain
                        // integer. postValue allows the update from a background thread.
                        totalIntLiveData.postValue(this.toString().toInt())
                    }

                    this["totalOut"]?.apply {
                        totalOutLiveData.postValue(this.toString().toInt())
                    }
                }
            }
        })
    }

}
