/*
 * Sets up the column headers of two tables of entering and exiting car counts, one per operation
 * center and one per parking lot, without loading any rows.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.view.tableView.TableView
import com.velnotro.parking.iot.lib.R

class InOutStatisticsOverviewActivity : BaseActivity<BaseViewModel>() {
    /**
     * These are column widths for the operation center table only, one per header; the parking lot
     * table is given no width list.
     */
    private val widthList = listOf(163, 98, 98)
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_statistics_overview
    }

    /**
     * Nothing is observed, so the screen shows only its static headers.
     */
    override fun initLiveData() {
    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        showTitle(getString(R.string.work_in_out_statistics))
        findViewById<TableView>(R.id.table_operation_center).setDes(
            listOf(
                getString(R.string.work_operation_center), getString(R.string.work_entering_car),
                getString(R.string.work_exit_car)
            ), widthList
        )

        findViewById<TableView>(R.id.table_parking_lot).setDes(
            listOf(
                getString(R.string.work_parking_lot_name), getString(R.string.work_entering_car),
                getString(R.string.work_exit_car)
            )
        )
    }
}
