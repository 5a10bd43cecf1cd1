/*
 * Builds an operations overview screen from fixed content. The title is the name of the current
 * operation center, three tables list labelled figures, and two pie charts show fee and parking
 * duration shares. Each table is set up in the same order: a single header through setDes, rows
 * through setData with the column count, then one gravity per column placing labels left and
 * values right. The value cells are empty strings and the pie shares are constants, and
 * initLiveData observes nothing, so nothing on this screen loads data.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.graphics.Color
import android.view.Gravity
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.view.tableView.PieChartView
import com.velnotro.parking.base.view.tableView.PieDataEntity
import com.velnotro.parking.base.view.tableView.TableView
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.iot.lib.R

class OperationalOverviewActivity : BaseActivity<BaseViewModel>() {
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_operations_overview
    }

    /**
     * Nothing is observed, so the tables keep their blank value cells.
     */
    override fun initLiveData() {
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        // firstOrNull gives null when no entry in centerInfoList has the current id, and in that
        // case the title is left unset.
        val name =
            TSmartCore.instance.centerInfoList.firstOrNull { it.operationCenterId == TSmartCore.instance.currentOperationCenterId }

        name?.let { showTitle(it.operationName) }

        findViewById<TableView>(R.id.table_revenue).setDes(
            listOf(
                getString(R.string.work_total_revenue)
            ), null
        )
        val revenueList = arrayListOf<List<String>>()
        revenueList.add(listOf(getString(R.string.work_total_today_yuan), ""))
        revenueList.add(listOf(getString(R.string.work_total_yesterday_yuan), ""))
        // The 2 matches the two cells in each row, a label and its blank value.
        findViewById<TableView>(R.id.table_revenue).setData(2, revenueList, null)
        // There is one gravity per column: the label goes left and the value goes right.
        findViewById<TableView>(R.id.table_revenue).setGravityList(arrayListOf(Gravity.LEFT, Gravity.RIGHT))


        findViewById<TableView>(R.id.table_parking).setDes(
            listOf(
                getString(R.string.work_total_parking)
            ), null
        )
        val parkingList = arrayListOf<List<String>>()
        parkingList.add(listOf(getString(R.string.work_total_today_liang), ""))
        parkingList.add(listOf(getString(R.string.work_total_yesterday_liang), ""))
        findViewById<TableView>(R.id.table_parking).setData(2, parkingList, null)
        findViewById<TableView>(R.id.table_parking).setGravityList(arrayListOf(Gravity.LEFT, Gravity.RIGHT))

        findViewById<TableView>(R.id.table_analyze).setDes(
            listOf(
                getString(R.string.work_parking_analyze)
            ), null
        )
        val analyzeList = arrayListOf<List<String>>()
        // Each row holds two label and value pairs, with today's figure first and yesterday's
        // second; the last row pairs utilization with idle rate instead.
        analyzeList.add(listOf(getString(R.string.work_today_transaction), "", getString(R.string.work_yesterday_transaction), ""))
        analyzeList.add(listOf(getString(R.string.work_today_parking), "", getString(R.string.work_yesterday_parking), ""))
        analyzeList.add(listOf(getString(R.string.work_today_turnover_rate), "", getString(R.string.work_yesterday_turnover_rate), ""))
        analyzeList.add(listOf(getString(R.string.work_today_utilization), "", getString(R.string.work_idle_rate), ""))
        // The 4 is the cell count of every row above, and the gravity list on the next line
        // repeats the left, right pattern once per pair.
        findViewById<TableView>(R.id.table_analyze).setData(4, analyzeList, null)
        findViewById<TableView>(R.id.table_analyze).setGravityList(arrayListOf(Gravity.LEFT, Gravity.RIGHT, Gravity.LEFT, Gravity.RIGHT))

        //图表-------------------------------------
        val chargeList = listOf<PieDataEntity>(
            PieDataEntity(Color.parseColor("#6699FF"), getString(R.string.work_free), 44.88f),
            PieDataEntity(Color.parseColor("#FF6BA9"), getString(R.string.work_within_5_yuan), 30.56f),
            PieDataEntity(Color.parseColor("#2CDAA0"), getString(R.string.work_5yuan_to_10yuan), 18.16f),
            PieDataEntity(Color.parseColor("#FFBB34"), getString(R.string.work_above_10_yuan), 7.33f),
        )
        // Each PieDataEntity takes a color, a label and a share, and the four shares here are
        // fixed numbers rather than computed values.
        findViewById<PieChartView>(R.id.pie_carge_analysis).setData(chargeList)
        findViewById<PieChartView>(R.id.pie_carge_analysis).setTitle(getString(R.string.work_fee_analysis))


        // This chart reuses the fee chart's four share values, 44.88, 30.56, 18.16 and 7.33, with
        // its own colors and duration labels.
        val parkingTimeList = listOf<PieDataEntity>(
            PieDataEntity(Color.parseColor("#30c2f2"), getString(R.string.work_within_15min), 44.88f),
            PieDataEntity(Color.parseColor("#c285ff"), getString(R.string.work_within_1hour), 30.56f),
            PieDataEntity(Color.parseColor("#74cc47"), getString(R.string.work_within_2hour), 18.16f),
            PieDataEntity(Color.parseColor("#ff7f66"), getString(R.string.work_above_2hour), 7.33f),
        )
        findViewById<PieChartView>(R.id.pie_parking_time_analysis).setData(parkingTimeList)
        findViewById<PieChartView>(R.id.pie_parking_time_analysis).setTitle(getString(R.string.work_parking_duration_analysis))

    }
}
