/*
 * Lists evasion orders for one parking lot, filtered by a status tab and a date range, with
 * pull-to-refresh and paged load-more. initData passes the lot id and the picker's starting range
 * to the view model, and watches the results of order actions. initUi wires the tabs, the date
 * picker, the refresh layout and the row buttons, and each of these calls the view model.
 * initLiveData takes each returned page into the adapter. mPageIndex is shared state: refreshList
 * resets it to 1, load-more raises it, and the list observer reads it to choose between replacing
 * and appending rows.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.operational

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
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
import com.velnotro.parking.iot.lib.adapter.EvasionOrderAdapter
import com.velnotro.parking.iot.lib.entity.TabEntity
import com.velnotro.parking.iot.lib.vm.statistics.EvasionStatisticsVM
import kotlinx.android.synthetic.main.activity_evasion_statistics.*
import java.math.BigDecimal

class EvasionStatisticsActivity : BaseActivity<EvasionStatisticsVM>() {
    /**
     * Set in initData. It becomes an empty string when the launching intent has no "ParkingLotId"
     * extra.
     */
    private lateinit var parkingLotId: String
    /**
     * The 1-based page number of the most recent list request.
     */
    private var mPageIndex = 1


    /**
     * Created on first use, which is when initUi attaches it to the RecyclerView.
     */
    private val mAdapter: EvasionOrderAdapter by lazy {
        EvasionOrderAdapter()
    }

    override fun getCenterLayoutId(): Int = R.layout.activity_evasion_statistics

    override fun initData() {
        parkingLotId = intent.getStringExtra("ParkingLotId").orEmpty()
        vm.init(parkingLotId)
        // Seeds the view model with the picker's current start and end times, so the first load
        // from onResume uses that range before the user picks one.
        vm.setDateRange(
            date_range_picker_view.startTime,
            date_range_picker_view.endTime
        )
        // All three action observers react the same way: they toast, close the open dialog and
        // reload from page 1, so the changed order status shows. Null results are ignored.
        vm.orderSettlementLiveData.observe(this) { result ->
            result?.let {
                playToast(R.string.work_settlement_success)
                DialogUtil.dismissDialog()
                refreshList()
            }
        }
        vm.reorderLiveData.observe(this) { result ->
            result?.let {
                playToast(R.string.work_reorder_success)
                DialogUtil.dismissDialog()
                refreshList()
            }
        }
        vm.closeOrderLiveData.observe(this) { result ->
            result?.let {
                playToast(R.string.work_close_order_success)
                DialogUtil.dismissDialog()
                refreshList()
            }
        }
    }

    override fun initUi() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mAdapter
        showBack()
        val title = getString(R.string.work_evasion_statistics)
        showTitle(title)
        val mTabEntities = arrayListOf<com.flyco.tablayout.listener.CustomTabEntity>(
            TabEntity(getString(R.string.work_all)),
            TabEntity(getString(R.string.work_not_confirm)),
            TabEntity(getString(R.string.work_not_pay)),
            TabEntity(getString(R.string.work_payed)),
            TabEntity(getString(R.string.work_closed))
        )

        tab_layout.setTabData(mTabEntities)
        tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab position maps to searchType as position + 1, so the third tab (position 2)
                // sets searchType 3. Any other position leaves searchType unchanged.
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
                    3 -> {
                        vm.searchType = 4
                    }
                    4 -> {
                        vm.searchType = 5
                    }
                }
                // Every tab switch restarts paging from page 1 with the new filter.
                refreshList()
            }

            // Tapping the tab that is already selected does nothing.
            override fun onTabReselect(position: Int) {
            }

        })

        date_range_picker_view.setDateRangeSelectListener(object : DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) {
                vm.setDateRange(startTime, endTime)
                refreshList()
            }

        })

        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Turns load-more back on, since a short page earlier may have switched it off.
                refreshLayout.setEnableLoadMore(true)
                refreshList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is raised before the request, so the list observer sees a value
                // above 1 and appends instead of replacing.
                mPageIndex += 1
                vm.loadListData(mPageIndex)
            }

        })

        // This layout is shown whenever the adapter holds no rows.
        mAdapter.setEmptyView(R.layout.layout_empty)

        mAdapter.setOnItemClickListener { _, _, position ->
            val orderEntity = mAdapter.getItem(position)
            // Detail page is only opened when the user holds the evasion details resource
            TSmartCore.instance.currentResourceList
                .find { it.id == ResourceEnum.EVASION_DETAILS.value }?.let {
                    // Reached only when the current resource list contains the evasion-details
                    // resource id. Otherwise the tap is ignored.
                    val intent = Intent(this, EvasionDetailActivity::class.java)
                    intent.putExtra("OrderId", orderEntity.id)
                    startActivity(intent)
                }
        }

        mAdapter.setOnItemChildClickListener { _, view, position ->
            val orderEntity = mAdapter.getItem(position)
            when (view.id) {
                // Closing asks for confirmation first. The result comes back through
                // closeOrderLiveData.
                R.id.btn_close -> {
                    val commonEntity = DialogCommonEntity()
                    commonEntity.title = getString(R.string.common_tips)
                    commonEntity.msg = getString(R.string.work_order_close_tips)
                    commonEntity.rightClick = View.OnClickListener {
                        vm.closeOrder(orderEntity.id)
                    }
                    commonEntity.rightBtnText = getString(R.string.confirm)
                    commonEntity.leftBtnText = getString(R.string.cancel)
                    DialogUtil.showCommonTipDialog(this, commonEntity)
                }
                // One-key reorder also needs confirmation, and its result arrives through
                // reorderLiveData.
                R.id.btn_reorder -> {
                    val commonEntity = DialogCommonEntity()
                    commonEntity.title = getString(R.string.common_tips)
                    commonEntity.msg = getString(R.string.work_one_key_reorder_tips)
                    commonEntity.rightClick = View.OnClickListener {
                        vm.onKeyReorder(orderEntity.id)
                    }
                    commonEntity.rightBtnText = getString(R.string.confirm)
                    commonEntity.leftBtnText = getString(R.string.cancel)
                    DialogUtil.showCommonTipDialog(this, commonEntity)
                }
                R.id.btn_pay_by_duration -> {
                    val commonEntity = DialogCommonEntity()
                    commonEntity.title = getString(R.string.work_pay_by_duration)
                    // The summary lists the start and end times converted from "yyyy/MM/dd
                    // HH:mm:ss" to "yyyy-MM-dd HH:mm:ss", the duration text, and payableAmount
                    // divided by 100 and rounded half-up to 2 places. For example, 1505 shows as
                    // 15.05.
                    commonEntity.msg = "${getString(R.string.work_pay_bill_tips)}:\n" +
                            "${getString(R.string.common_start_time)}:${
                                BaseUtil.fromatChange(
                                    orderEntity.placementTime,
                                    "yyyy/MM/dd HH:mm:ss",
                                    "yyyy-MM-dd HH:mm:ss"
                                )
                            }\n" +
                            "${getString(R.string.common_end_tine)}:${
                                BaseUtil.fromatChange(
                                    orderEntity.endTime,
                                    "yyyy/MM/dd HH:mm:ss",
                                    "yyyy-MM-dd HH:mm:ss"
                                )
                            }\n" +
                            "${getString(R.string.work_parking_duration)}:${
                                getParkingDuration(
                                    this,
                                    orderEntity.parkingDuration
                                )
                            }\n" +
                            "${getString(R.string.work_parking_bill)}:${
                                BigDecimal(orderEntity.payableAmount.toDouble() / 100).setScale(
                                    2,
                                    BigDecimal.ROUND_HALF_UP
                                )
                            }${getString(R.string.common_pay_unit)}"
                    // Settles with mode 1 and no amount. The reason is the text of whichever radio
                    // button is checked in the reason layout.
                    commonEntity.rightClick = View.OnClickListener {
                        val radioGroup = commonEntity.customView.findViewById<RadioGroup>(R.id.rg_reason)
                        val textView = commonEntity.customView.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
                        vm.evasionParkSettlement(orderEntity.id, 1, null, textView.text.toString())
                    }
                    commonEntity.rightBtnText = getString(R.string.confirm)
                    commonEntity.leftBtnText = getString(R.string.cancel)
                    // Assigned before the dialog is shown. The confirm listener reads customView
                    // only when it is clicked, so it sees this view.
                    commonEntity.customView = layoutInflater.inflate(R.layout.layout_evasion_reason, null)
                    DialogUtil.showCommonTipDialog(this, commonEntity)
                }
                // Manual settlement: the user types a bill in pay units, and it is settled with
                // mode 2 together with the chosen reason.
                R.id.btn_pay_by_time -> {
                    val commonEntity = DialogCommonEntity()
                    commonEntity.title = getString(R.string.work_pay_by_time)
                    commonEntity.unit = getString(R.string.common_pay_unit)
                    commonEntity.inputHint = getString(R.string.work_please_input_parking_bill)
                    commonEntity.inputMaxLength = 5
                    commonEntity.msg = getString(R.string.work_please_pay_by_time_tips)
                    commonEntity.allowEmpty = true
                    commonEntity.msgColor = ContextCompat.getColor(this, R.color.color_text_red)
                    commonEntity.leftBtnText = getString(R.string.cancel)
                    commonEntity.rightBtnText = getString(R.string.confirm)
                    commonEntity.inputType = -2
                    commonEntity.customView = layoutInflater.inflate(R.layout.layout_evasion_reason, null)
                    commonEntity.inputClick = object : DialogCommonEntity.OnInputClickListener {
                        override fun onLeft(str: String?) {
                            DialogUtil.dismissDialog()
                        }

                        override fun onRight(str: String?) {
                            // Blank text, text that does not parse (treated as 0) and zero all
                            // give a toast, and no request is sent.
                            if (str.isNullOrBlank() || (str.toFloatOrNull() ?: 0f) == 0f) {
                                playToast(R.string.work_please_input_parking_bill)
                            } else {
                                // Converts to hundredths with rounding. For example, "12.345"
                                // becomes 1234.5, which Math.round turns into 1235.
                                val payBill = Math.round(str.toDouble() * 100).toInt()
                                val radioGroup = commonEntity.customView.findViewById<RadioGroup>(R.id.rg_reason)
                                val textView =
                                    commonEntity.customView.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)
                                vm.evasionParkSettlement(orderEntity.id, 2, payBill, textView.text.toString())
                            }
                        }

                    }
                    DialogUtil.showCommonInputDialog(this, commonEntity)
                }
            }
        }
    }

    override fun initLiveData() {
        // Each delivered page stops both spinners. It then replaces the rows on page 1 or appends
        // them on later pages.
        vm.listData.observe(this) { list ->
            finishLoadMoreAndRefresh()
            if (mPageIndex == 1) {
                mAdapter.setNewInstance(list.toMutableList())
            } else {
                mAdapter.addData(list)
            }
            // Treats 20 as the page size. A page with fewer rows means there is no more data, so
            // load-more is switched off. Any reload from page 1 turns it back on.
            if (list.size < 20) {
                refreshLayout.setEnableLoadMore(false)
            }
        }
    }

    /**
     * Both are finished because the observer cannot tell whether a refresh or a load-more started
     * the request.
     */
    private fun finishLoadMoreAndRefresh() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    /**
     * The only place the page number is reset to 1. Load-more is turned back on so a new query can
     * page again.
     */
    private fun refreshList() {
        mPageIndex = 1
        refreshLayout.setEnableLoadMore(true)
        vm.loadListData(mPageIndex)
    }

    /**
     * Reloading on every resume also serves as the first load. It shows fresh data after returning
     * from the detail screen.
     */
    override fun onResume() {
        super.onResume()
        refreshList()
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds, and leaves out zero parts. For
     * example, 3725 gives 1, 2 and 5 with their units, 3600 gives only 1 with the hour unit, and 0
     * gives 0 with the second unit.
     */
    private fun getParkingDuration(context: Context, parkingDuration: Int): String {
        val hour = parkingDuration / 3600
        val minute = parkingDuration % 3600 / 60
        val second = parkingDuration % 60
        val builder = StringBuilder()
        if (hour != 0) {
            builder.append(hour.toString() + context.getString(R.string.common_hour_unit))
        }
        if (minute != 0) {
            builder.append(minute.toString() + context.getString(R.string.common_min_unit))
        }
        if (second != 0) {
            builder.append(second.toString() + context.getString(R.string.common_sec_unit))
        }
        if (hour == 0 && minute == 0 && second == 0) {
            builder.append("0" + context.getString(R.string.common_sec_unit))
        }
        return builder.toString()
    }
}
