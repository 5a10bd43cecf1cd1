/*
 * Pages through work records within an optional date range. setDateRange stores the bounds, and
 * each loadListData call turns them into day-start and day-end strings for the request.
 */
package com.velnotro.parking.userlib.vm.mine

import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpPageUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import java.text.SimpleDateFormat
import java.util.Locale

class WorkRecordVM: BaseListViewModel<WorkRecordEntity>() {

    private var startTime: Long = 0L
    private var endTime: Long = 0L

    fun setDateRange(startTime: Long, endTime: Long) {
        this.startTime = startTime
        this.endTime = endTime
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        val formatter = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        // A value of -1 drops that bound. Otherwise the date is widened to the whole day, so using
        // one day as both start and end sends "yyyy-MM-dd 00:00:00" to "yyyy-MM-dd 23:59:59" in
        // the default time zone.
        val startDateString =
            if (startTime == -1L) null else "${formatter.format(startTime)} 00:00:00"
        val endDateString =
            if (endTime == -1L) null else "${formatter.format(endTime)} 23:59:59"
        ParkingLotInspection.getInstance().getWorkRecord(startDateString, endDateString, pageIndex, pageSize, object : HttpPageUICallback<WorkRecordEntity>(listData, loadDefeat, dataTotal) {})
    }
}
