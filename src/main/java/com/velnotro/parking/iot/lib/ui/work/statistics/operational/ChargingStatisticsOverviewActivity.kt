/*
 * Shows two header-only tables for the charge statistics overview: one keyed by operation center
 * and one by parking lot. Both tables use the same four figure columns. initUi sets the back icon
 * and title, then gives each TableView its five labels together with the shared widthList.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.view.tableView.TableView
import com.velnotro.parking.iot.lib.R

/**
 * 经营中心-收费统计总览
 */
class ChargingStatisticsOverviewActivity : BaseActivity<BaseViewModel>() {

    /**
     * Widths pair by index with the five labels in each setDes call, so adding a column means
     * adding a width. Their unit is decided by TableView.
     */
    private val widthList = listOf<Int>(92, 58, 65, 72, 72)

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_statistics_overview
    }

    override fun initLiveData() {

    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        showTitle(getString(R.string.work_charge_statistics))


        findViewById<TableView>(R.id.table_operation_center).setDes(
            listOf(
                getString(R.string.work_operation_center),
                getString(R.string.work_total_odd_number),
                getString(R.string.work_total_amount),
                getString(R.string.work_odd_amount),
                getString(R.string.work_refund_amount),
            ), widthList
        )

        // Uses the same widthList as the operation center table, so the columns of the two tables
        // line up.
        findViewById<TableView>(R.id.table_parking_lot).setDes(
            listOf(
                getString(R.string.work_parking_lot_name),
                getString(R.string.work_total_odd_number),
                getString(R.string.work_total_amount),
                getString(R.string.work_odd_amount),
                getString(R.string.work_refund_amount),
            ), widthList
        )

    }

}
