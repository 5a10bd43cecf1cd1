/*
 * Shows a paged list of log entries for the device from the "deviceId" extra, optionally narrowed
 * to a date range. The first load, a pull-to-refresh and a new date range all reset to page 1, and
 * load-more moves to the next page. One observer either replaces or extends the list, depending on
 * mPageIndex, and turns load-more off when a short page arrives. Each request carries the current
 * page index, page size and time bounds.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.DeviceLogAdapter
import com.velnotro.parking.iot.lib.vm.work.DeviceLogRecordViewModel

class DeviceLogRecordActivity : BaseActivity<DeviceLogRecordViewModel>() {

    companion object {
        private const val PAGE_SIZE = 20
    }

    /**
     * The observer reads this to choose between replacing and appending, so it has to match the
     * request whose response arrives.
     */
    private var mPageIndex = 1
    /**
     * Stays at -1 until the date picker reports a range, and is sent as is until then.
     */
    private var mStartTime = -1L
    private var mEndTime = -1L
    private var mDeviceId: String = ""

    private val mAdapter: DeviceLogAdapter by lazy {
        DeviceLogAdapter()
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_log_record
    }

    override fun initUi() {
        mDeviceId = intent.getStringExtra("deviceId") ?: ""
        showBack()
        showTitle(getString(R.string.work_device_log))

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
                // Turns load-more back on, since an earlier short page may have switched it off.
                setEnableLoadMore(true)
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreData()
            }
        })

        findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@DeviceLogRecordActivity)
        }

        findViewById<DateRangePickerView>(R.id.dateRangePickerView).setDateRangeSelectListener(object : DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) {
                mStartTime = startTime
                mEndTime = endTime
                refreshData()
                // The new range starts from page 1, so paging is allowed again.
                setEnableLoadMore(true)
            }

        })

        refreshData()
    }

    override fun initLiveData() {
        vm.deviceLogLiveData.observe(this) {
            finishRefreshAndLoadMore()
            // A page with fewer than 20 entries ends paging until the next refresh or date range.
            if (it.pageSize < PAGE_SIZE) {
                setEnableLoadMore(false)
            }

            // Page 1 replaces the list. For example, after refreshing and loading once, index 2
            // appends the second page below the first 20 rows.
            if (mPageIndex == 1) {
                mAdapter.setNewInstance(it.rows.toMutableList())
            } else {
                mAdapter.addData(it.rows)
            }
        }
    }

    private fun refreshData() {
        mPageIndex = 1
        vm.getDeviceLogList(mDeviceId, mStartTime, mEndTime, mPageIndex, PAGE_SIZE)
    }

    private fun loadMoreData() {
        // The index is advanced before the request, so the observer treats the response as a page
        // to append.
        mPageIndex += 1
        vm.getDeviceLogList(mDeviceId, mStartTime, mEndTime, mPageIndex, PAGE_SIZE)
    }

    /**
     * Both are finished because the observer cannot tell whether a refresh or a load-more produced
     * the response.
     */
    private fun finishRefreshAndLoadMore() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    private fun setEnableLoadMore(enable: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(enable)
    }

}
