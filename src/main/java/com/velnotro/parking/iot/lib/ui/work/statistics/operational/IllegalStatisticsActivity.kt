/*
 * Shows a paged list of illegal-parking orders for one parking lot, filtered by date range and
 * status tab, and lets the user settle orders. The date picker, the tabs, pull-to-refresh and a
 * successful settlement all go through refreshList, which resets the page to 1 and asks the view
 * model for data. The listData observer then either replaces the rows or appends them, depending
 * on mPageIndex. The row buttons start two settlement paths: pay by duration fetches a priced
 * order and shows it in a confirm dialog, while pay by time sends an amount the user types in.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.IllegalOrderAdapter
import com.velnotro.parking.iot.lib.entity.TabEntity
import com.velnotro.parking.iot.lib.vm.statistics.IllegalStatisticsVM
import kotlinx.android.synthetic.main.activity_illegal_statistics.*
import java.math.BigDecimal

class IllegalStatisticsActivity : BaseActivity<IllegalStatisticsVM>() {
    private val mAdapter: IllegalOrderAdapter by lazy {
        IllegalOrderAdapter()
    }
    /**
     * The current page, starting at 1; refreshList resets it and loadMore increments it, and the
     * listData observer compares it with 1 to decide between replacing and appending rows.
     */
    private var mPageIndex = 1
    private lateinit var parkingLotId:String
    override fun getCenterLayoutId(): Int = R.layout.activity_illegal_statistics

    override fun initUi() {
        val title = getString(R.string.work_illegal_statistics)
        showTitle(title)
        super.showBack()

        dateRangePickerView.setDateRangeSelectListener(object :
            DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) {
                vm.setDateRange(startTime, endTime)
                refreshList()
            }
        })
        // Seeds the view model with the picker's initial range, because the listener above only
        // fires on a later selection.
        vm.setDateRange(dateRangePickerView.startTime, dateRangePickerView.endTime)

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }
        })

        // The order of the tabs must match the position mapping below: 0 is all, 1 is not
        // confirmed and 2 is finished.
        val tabEntityList = arrayListOf<CustomTabEntity>().also {
            it.add(TabEntity(getString(R.string.work_all)))
            it.add(TabEntity(getString(R.string.work_not_confirm)))
            it.add(TabEntity(getString(R.string.work_finished)))
        }

        tab_layout.setTabData(tabEntityList)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Maps tab positions 0, 1 and 2 to searchType 1, 2 and 3; any other position
                // returns without reloading.
                when (position) {
                    0 -> {
                        vm.searchType = 1
                    }
                    1 -> {
                        vm.searchType = 2
                    }
                    2 -> {
                        vm.searchType = 3
                    }
                    else -> return
                }
                refreshList()
            }

            override fun onTabReselect(position: Int) {

            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_empty)

        mAdapter.setOnItemClickListener { _, _, position ->
            mAdapter.getItem(position).let { order ->
                // Only open the detail page when the user holds the illegal-detail resource
                TSmartCore.getInstance().currentResourceList.firstOrNull {
                    it.id == ResourceEnum.ILLEGAL_DETAIL.value
                }?.run {
                    startActivity(
                        Intent(
                            this@IllegalStatisticsActivity,
                            IllegalDetailActivity::class.java
                        ).apply { putExtra("OrderId", order.id) })
                }
            }
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            mAdapter.getItem(position).let { order ->
                when (view.id) {
                    R.id.btn_pay_by_duration -> {
                        // This only requests the priced order; the confirm dialog is built later
                        // by the payByTimeOrderLiveData observer in initData.
                        vm.getPayByDurationOrder(order.id)
                    }
                    R.id.btn_pay_by_time -> {
                        DialogCommonEntity().apply {
                            this.title = getString(R.string.work_pay_by_time)
                            unit = getString(R.string.common_pay_unit)
                            inputHint = getString(R.string.work_please_input_parking_bill)
                            inputMaxLength = 5
                            msg = getString(R.string.work_please_pay_by_time_tips)
                            allowEmpty = true
                            msgColor = ContextCompat.getColor(
                                this@IllegalStatisticsActivity,
                                R.color.color_text_red
                            )
                            leftBtnText = getString(R.string.cancel)
                            rightBtnText = getString(R.string.confirm)
                            inputType = -2
                            inputClick = object : DialogCommonEntity.OnInputClickListener {
                                override fun onLeft(input: String?) {
                                    DialogUtil.dismissDialog()
                                }

                                override fun onRight(input: String?) {
                                    // Rejects null or blank input and any value that parses to
                                    // zero; unparsable text such as "abc" also falls back to 0f
                                    // through the elvis, so it is rejected too.
                                    if (input.isNullOrBlank() || (input.toFloatOrNull() ?: 0f) == 0f) {
                                        playToast(R.string.work_please_input_parking_bill)
                                    } else {
                                        // Converts the amount to hundredths, rounded: "12.5"
                                        // becomes 1250 and "4.35" becomes 435.
                                        val fee = Math.round(input.toDouble() * 100).toInt()
                                        //to pay by time;
                                        vm.illegalParkSettlement(order.id, 2, fee)
                                    }
                                }
                            }
                        }.let { DialogUtil.showCommonInputDialog(this@IllegalStatisticsActivity, it) }
                    }
                }
            }
        }
        // The first load uses the seeded date range and whatever searchType the view model starts
        // with.
        refreshList()
    }

    /**
     * Both calls are made because the observer cannot tell whether the data came from a refresh or
     * from a load-more.
     */
    private fun finishRefreshAndLoadMore() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun setLoadMoreEnable(enable: Boolean) {
        refreshLayout.setEnableLoadMore(enable)
    }

    private fun refreshList() {
        // Load-more is turned back on here because an earlier short page may have disabled it.
        setLoadMoreEnable(true)
        mPageIndex = 1
        vm.loadListData(mPageIndex)
    }

    private fun loadMore() {
        // The page is advanced before the request, so when the result arrives mPageIndex is not 1
        // and the observer appends the rows.
        mPageIndex++
        vm.loadListData(mPageIndex)
    }

    override fun initData() {
        // A missing extra falls back to an empty string, which is still passed to vm.init.
        parkingLotId = intent.getStringExtra("ParkingLotId") ?: ""
        vm.init(parkingLotId)
        // A non-null emission opens a confirm dialog for that order; confirming settles it with
        // mode 1 and no fee, because the amount comes from the server.
        vm.payByTimeOrderLiveData.observe(this) {
            if (it != null) {
                DialogCommonEntity().apply {
                    title = getString(R.string.work_pay_by_duration)
                    var msg = getString(R.string.work_pay_bill_tips) + ":\n"
                    msg += getString(R.string.common_start_time) + ":" + BaseUtil.fromatChange(
                        it.placementTime,
                        "yyyy/MM/dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss"
                    )  + "\n"
                    msg += getString(R.string.common_end_tine) + ":" + BaseUtil.fromatChange(
                        it.endTime,
                        "yyyy/MM/dd HH:mm:ss",
                        "yyyy-MM-dd HH:mm:ss"
                    ) + "\n"
                    msg += getString(R.string.work_parking_duration) + ":" + getParkingDuration(
                        this@IllegalStatisticsActivity,
                        it.parkingDuration
                    )  + "\n"
                    // The amount is held in hundredths: a payableAmount of 1250 becomes 12.5, and
                    // setScale(2) with half-up rounding prints it as 12.50.
                    msg += getString(R.string.work_parking_bill) + ":" + BigDecimal(it.payableAmount.toDouble() / 100).setScale(2, BigDecimal.ROUND_HALF_UP) + getString(R.string.common_pay_unit)
                    this.msg = msg
                    rightClick = View.OnClickListener { _ ->
                        //to pay by parking time;
                        vm.illegalParkSettlement(it.id, 1, null)
                    }
                    rightBtnText = getString(R.string.confirm)
                    leftBtnText = getString(R.string.cancel)
                }.let { DialogUtil.showCommonTipDialog(this@IllegalStatisticsActivity, it) }
            }
        }
        vm.listData.observe(this) {
            finishRefreshAndLoadMore()
            // A page with fewer than 20 rows, for example 7, is treated as the last page, so
            // load-more is turned off.
            if (it.size < 20) setLoadMoreEnable(false)

            // Page 1 replaces the adapter contents with a mutable copy of the rows; later pages
            // are appended.
            if (mPageIndex == 1) mAdapter.setNewInstance(it.toMutableList())
            else mAdapter.addData(it)
        }
        // After a successful settlement the code shows a toast, closes the open dialog and reloads
        // from page 1 so the settled row shows its new state.
        vm.orderSettlementLiveData.observe(this) {
            if (it != null) {
                playToast(R.string.work_settlement_success)
                DialogUtil.dismissDialog()
                refreshList()
            }
        }
    }

    override fun initLiveData() {

    }

    /**
     * Splits a number of seconds into hours, minutes and seconds and drops the zero parts. For
     * 3725 seconds: 3725/3600 = 1 hour, 125/60 = 2 minutes and 3725%60 = 5 seconds. For 3605
     * seconds the result is 1 hour and 5 seconds. An input of 0 yields "0" followed by the seconds
     * unit.
     */
    private fun getParkingDuration(
        context: Context,
        seconds: Int
    ): String {
        seconds.run {
            val hours = (this / 3600)
            val minutes = (this % 3600 / 60)
            val second = (this % 60)
            val result = StringBuilder()

            if (hours != 0) {
                result.append(hours.toString() + context.getString(R.string.common_hour_unit))
            }
            if (minutes != 0) {
                result.append(minutes.toString() + context.getString(R.string.common_min_unit))
            }
            if (second != 0) {
                result.append(second.toString() + context.getString(R.string.common_sec_unit))
            }
            if (hours == 0 && minutes == 0 && second == 0) {
                result.append("0" + context.getString(R.string.common_sec_unit))
            }
            return result.toString()
        }
    }
}
