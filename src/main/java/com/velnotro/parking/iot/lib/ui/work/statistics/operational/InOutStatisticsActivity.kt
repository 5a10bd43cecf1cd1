/*
 * Shows a list of in and out records for one parking lot, above which sits a header holding a date
 * range picker, a three-tab filter and two total counters. A date pick or a tab change writes the
 * filter into the view model and then calls refreshList, while the two counters follow the view
 * model's total LiveData. The fields are assigned in xrvListOtherSet, so that method must run
 * before initData, which reads dateRangePickerView; if it does not, the lateinit access throws.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.view.View
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.OnTabSelectListener
import com.velnotro.parking.base.BaseListActivity
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.httplib.entity.InOutRecordEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.InOutRecordAdapter
import com.velnotro.parking.iot.lib.entity.TabEntity
import com.velnotro.parking.iot.lib.vm.statistics.InOutStatisticsVM

class InOutStatisticsActivity : BaseListActivity<InOutStatisticsVM, InOutRecordEntity>() {

    private lateinit var dateRangePickerView: DateRangePickerView
    private lateinit var tabLayout: CommonTabLayout
    private lateinit var tvLeftValue: TextView
    private lateinit var tvRightValue: TextView
    private lateinit var parkingLotId: String
    override fun initListAdapter(): BaseRvAdapter<InOutRecordEntity> {
        return InOutRecordAdapter(this)
    }


    override fun initUi() {
        super.initUi()
        setTitle(R.string.work_in_out_statistics)
        setLeftImage(R.drawable.login_back_icon_black)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()

        val topView = layoutInflater.inflate(R.layout.layout_statistics_top, null)
        dateRangePickerView = topView.findViewById(R.id.date_range_picker_view)
        tabLayout = topView.findViewById(R.id.tab_layout)
        tvLeftValue = topView.findViewById(R.id.tv_left_value)
        tvRightValue = topView.findViewById(R.id.tv_right_value)

        // The counters show 0 until the view model posts totals, and 20F is read as sp, the unit
        // the textSize setter uses.
        tvLeftValue.text = "0"
        tvRightValue.text = "0"
        tvLeftValue.textSize = 20F
        tvRightValue.textSize = 20F

        // The safe call skips a unit label the header layout lacks instead of failing.
        topView.findViewById<TextView>(R.id.tv_left_unit)?.text =
            getString(R.string.work_car_drive_in_unit)
        topView.findViewById<TextView>(R.id.tv_right_unit)?.text =
            getString(R.string.work_car_drive_out_unit)

        val titles = arrayListOf<com.flyco.tablayout.listener.CustomTabEntity>(
            TabEntity(getString(R.string.work_all)),
            TabEntity(getString(R.string.work_car_drive_in)),
            TabEntity(getString(R.string.work_car_drive_out))
        )
        tabLayout.setTabData(titles)

        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab position maps to searchType this way: 0 clears the filter to null, 1 sets 1
                // and 2 sets 0. Any other position keeps the previous value but still refreshes.
                when (position) {
                    0 -> vm.searchType = null
                    1 -> vm.searchType = 1
                    2 -> vm.searchType = 0
                }
                refreshList()
            }

            // Tapping the already selected tab does nothing, so the list is not reloaded.
            override fun onTabReselect(position: Int) {
            }

        })


        dateRangePickerView.setDateRangeSelectListener(object :
            DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startDate: Long, endDate: Long) {
                // The range is stored in the view model before refreshing so the reload uses the
                // newly picked dates.
                vm.setDateRange(startDate, endDate)
                refreshList()
            }
        })

        addEmptyView(R.layout.layout_empty)
        addContentHeader(topView)
        topView.findViewById<View>(R.id.layout_order_statistics).visibility = View.VISIBLE
    }

    override fun initData() {
        // A missing extra becomes an empty string rather than null, because parkingLotId is a
        // non-null lateinit.
        parkingLotId = intent.getStringExtra("ParkingLotId") ?: ""
        vm.init(parkingLotId)
        // This seeds the view model with the picker's initial range, so the first load matches the
        // dates shown.
        vm.setDateRange(dateRangePickerView.startTime, dateRangePickerView.endTime)
        refreshList()

        // These observers attach after the first refresh, but LiveData still delivers the latest
        // total on registration, so no value is missed.
        vm.totalIntLiveData.observe(this){
            tvLeftValue.text = "$it"
        }
        vm.totalOutLiveData.observe(this){
            tvRightValue.text = "$it"
        }


    }
}
