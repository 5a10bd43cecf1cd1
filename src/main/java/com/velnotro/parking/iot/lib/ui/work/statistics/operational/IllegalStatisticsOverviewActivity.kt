/*
 * Shows the illegal-parking statistics overview, which has two tables: one for operation centers
 * and one for parking lots. Each table gets the same three column headers and widths, and this
 * screen loads no data.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.iot.lib.R
import kotlinx.android.synthetic.main.activity_statistics_overview.*

class IllegalStatisticsOverviewActivity : BaseActivity<BaseViewModel>() {
    // Column widths shared by both tables and matched to the headers by position: the first column
    // is 163 and the other two are 98.
    private val widthList = listOf<Int>(163, 98, 98)
    override fun getCenterLayoutId(): Int = R.layout.activity_statistics_overview

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        showTitle(getString(R.string.work_illegal_statistics))

        table_operation_center.setDes(
            listOf(
                getString(R.string.work_operation_center),
                getString(R.string.work_illegal_odd_amount),
                getString(R.string.work_illegal_amount)
            ), widthList
        )

        table_parking_lot.setDes(
            listOf(
                getString(R.string.work_parking_lot_name),
                getString(R.string.work_illegal_odd_amount),
                getString(R.string.work_illegal_amount)
            ),widthList
        )
    }

    override fun initLiveData() {

    }
}
