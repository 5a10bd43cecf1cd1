/*
 * Shows a paged list of charge orders for one parking lot, under a header holding a date range
 * picker, three filter tabs and two money totals. initData reads the lot id from the intent and
 * passes it to vm.init. It then seeds the view model's date range from the picker's defaults and
 * triggers the first refreshList. Tab and date changes write their filter onto vm before calling
 * refreshList, so the view model holds the query state that every reload uses. The totals arrive
 * through two LiveData streams and are shown divided by 100, with two decimals.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.velnotro.parking.base.BaseListActivity
import com.velnotro.parking.base.adapter.BaseRvAdapter
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.StringDesignUtil
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.httplib.entity.OrderEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ChargeOrderAdapter
import com.velnotro.parking.iot.lib.entity.TabEntity
import com.velnotro.parking.iot.lib.vm.statistics.ChargeStatisticsVM

import java.math.BigDecimal

/**
 * 收费统计
 */
class ChargeStatisticsActivity : BaseListActivity<ChargeStatisticsVM, OrderEntity>() {
    /**
     * Holds the empty string when the "ParkingLotId" extra is absent.
     */
    private lateinit var parkingLotId: String

    private lateinit var dateRangePickerView: DateRangePickerView
    private lateinit var tabLayout: CommonTabLayout
    private lateinit var tvTotal: TextView
    private lateinit var tvRefund: TextView


    override fun initListAdapter(): BaseRvAdapter<OrderEntity> {
        return ChargeOrderAdapter(this)
    }

    override fun initUi() {
        super.initUi()
        setTitle(R.string.work_charge_statistics)
        setLeftImage(R.drawable.login_back_icon_black)
    }

    /**
     * Assigns dateRangePickerView, which initData reads, so this header must already be built when
     * initData runs.
     */
    override fun xrvListOtherSet() {
        super.xrvListOtherSet()

        // Inflated with no parent, so the header only gets its layout params once addContentHeader
        // attaches it.
        val view = layoutInflater.inflate(R.layout.layout_statistics_top, null)
        dateRangePickerView = view.findViewById(R.id.date_range_picker_view)
        tabLayout = view.findViewById(R.id.tab_layout)
        tvTotal = view.findViewById(R.id.tv_left_value)
        tvRefund = view.findViewById(R.id.tv_right_value)

        val title = arrayListOf<CustomTabEntity>(
            TabEntity(getString(R.string.work_all)),
            TabEntity(getString(R.string.work_pay)),
            TabEntity(getString(R.string.work_refund))
        )

        tabLayout.setTabData(title)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Maps tab position to the filter: 0 sets null (no type filter), 1 sets 0 and 2
                // sets 1. Any other position leaves searchType unchanged, yet the list still
                // reloads.
                when (position) {
                    //全部
                    0 -> vm.searchType = null
                    //支付
                    1 -> vm.searchType = 0
                    //退款
                    2 -> vm.searchType = 1
                }
                refreshList()
            }

            override fun onTabReselect(position: Int) {
            }

        })

        dateRangePickerView.setDateRangeSelectListener(object :
            DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) {
                // The range is stored before the refresh so that the reload queries the newly
                // chosen dates.
                vm.setDateRange(startTime, endTime)
                refreshList()
            }

        })

        addEmptyView(R.layout.layout_empty)
        addContentHeader(view)
        view.findViewById<View>(R.id.layout_order_statistics).visibility = View.VISIBLE
    }

    override fun initData() {
        // A missing extra turns into the empty string, which is still passed to vm.init.
        parkingLotId = intent.getStringExtra("ParkingLotId") ?: ""
        vm.init(parkingLotId)

        //设置默认时间范围
        vm.setDateRange(dateRangePickerView.startTime, dateRangePickerView.endTime)

        refreshList()

        // For an integral value such as 12345, BigDecimal(123.45) rounded half up gives "￥123.45",
        // while "${it / 100}" gives "123" (3 characters). The span therefore runs from index 1 to
        // 4 and enlarges only the integer digits to 20sp.
        vm.totalProceedsLiveData.observe(this, Observer {
            val spannableStringSizeBuilder = StringDesignUtil.getSpannableStringSizeBuilder(
                "￥" + BigDecimal(it.toDouble() / 100).setScale(2, BigDecimal.ROUND_HALF_UP),
                1,
                "${it / 100}".length + 1,
                DensityUtil.sp2px(this@ChargeStatisticsActivity, 20F)
            )
            tvTotal.text = spannableStringSizeBuilder
        })

        vm.totalRefundLiveData.observe(this, Observer {
            // Uses the same formatting as the proceeds total: the value is divided by 100, rounded
            // half up to two places and prefixed with the yuan sign.
            val money = "￥" + BigDecimal(it.toDouble() / 100).setScale(2, BigDecimal.ROUND_HALF_UP)
            // Gives the length of the integer part, so the 20sp span covers the digits before the
            // decimal point.
            val s = (it / 100).toString()
            Log.i("totalRefundLiveData", money + "   " + s)
            val spannableStringSizeBuilder = StringDesignUtil.getSpannableStringSizeBuilder(
                money,
                1,
                s.length + 1,
                DensityUtil.sp2px(this@ChargeStatisticsActivity, 20F)
            )
            tvRefund.text = spannableStringSizeBuilder
        })

    }

}
