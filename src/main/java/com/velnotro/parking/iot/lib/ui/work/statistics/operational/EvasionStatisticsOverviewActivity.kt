/*
 * Shows a charge-statistics screen with two header-only tables, one for operation centers and one
 * for parking lots. Both tables share the same five column titles after the first, and the same
 * widths. No data is requested and nothing is observed.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.iot.lib.R
import kotlinx.android.synthetic.main.activity_statistics_overview.*

class EvasionStatisticsOverviewActivity : BaseActivity<BaseViewModel>() {

    // Column widths in header order, shared by both tables. There are five, one for each title
    // passed to setDes.
    private val widthList = listOf(92, 58, 65, 72, 72)

    override fun getCenterLayoutId(): Int = R.layout.activity_statistics_overview

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        val title = getString(R.string.work_charge_statistics)
        showTitle(title)

        table_operation_center.setDes(
            listOf(
                getString(R.string.work_operation_center),
                getString(R.string.work_total_odd_number),
                getString(R.string.work_total_amount),
                getString(R.string.work_ask_odd_amount),
                getString(R.string.work_ask_amount)
            ), widthList
        )

        table_parking_lot.setDes(
            listOf(
                getString(R.string.work_parking_lot_name),
                getString(R.string.work_total_odd_number),
                getString(R.string.work_total_amount),
                getString(R.string.work_ask_odd_amount),
                getString(R.string.work_ask_amount)
            ), widthList
        )
    }

    // Left empty because the screen observes no view model data.
    override fun initLiveData() {

    }
}
