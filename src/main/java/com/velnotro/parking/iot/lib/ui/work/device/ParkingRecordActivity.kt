package com.velnotro.parking.iot.lib.ui.work.device

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ParkingRecordAdapter
import com.velnotro.parking.iot.lib.vm.work.DeviceParkingRecordViewModel

class ParkingRecordActivity : BaseActivity<DeviceParkingRecordViewModel>() {
    /**
     * Page number starting at 1. refreshData resets it to 1 and loadMoreData raises it before each
     * request. The observer reads it to choose between replacing and appending rows.
     */
    private var mPageIndex: Int = 1
    /**
     * -1 stands for no chosen start until the date picker reports a range, and it is passed to the
     * view model unchanged.
     */
    private var mStartTime: Long = -1
    private var mEndTime: Long = -1
    private var mDeviceId: String = ""
    companion object {
        private const val PAGE_SIZE = 20
    }
    private val mAdapter by lazy {
        ParkingRecordAdapter()
    }
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_parking_record
    }

    override fun initUi() {
        // Without the extra the device id is empty, and that empty id is still sent with every
        // request.
        mDeviceId = intent.getStringExtra("deviceId") ?: ""
        showBack()
        showTitle(getString(R.string.work_parking_record))
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    refreshData()
                    // Load-more is switched back on here and on a new date range, after a short
                    // page turned it off.
                    setEnableLoadMore(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    loadMoreData()
                }
            })
        findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = mAdapter
            layoutManager = LinearLayoutManager(this@ParkingRecordActivity)
            mAdapter.setEmptyView(R.layout.layout_empty)
        }

        findViewById<DateRangePickerView>(R.id.dateRangePickerView).setDateRangeSelectListener(object :
            DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(start: Long, end: Long) {
                mStartTime = start
                mEndTime = end
                refreshData()
                setEnableLoadMore(true)
            }
        })
        // The first load runs with both times still at -1.
        refreshData()
    }

    override fun initLiveData() {
        vm.deviceParkingRecordLiveData.observe(this) {
            finishRefreshAndLoadMore()
            // A response whose pageSize is below PAGE_SIZE, such as 13 against 20, is taken as the
            // last page and disables load-more.
            if (it.pageSize < PAGE_SIZE) {
                setEnableLoadMore(false)
            }
            // The index is read when the response arrives, not when the request was sent, so it
            // decides whether the list is replaced or extended at that moment.
            if (mPageIndex == 1) {
                mAdapter.setNewInstance(it.rows.toMutableList())
            } else {
                mAdapter.addData(it.rows)
            }
        }
    }

    private fun refreshData() {
        mPageIndex = 1
        vm.getDeviceParkingRecordList(mDeviceId, mStartTime, mEndTime, mPageIndex, PAGE_SIZE)
    }

    private fun loadMoreData() {
        // The pre-increment means that from page 1 this asks for page 2, and the index stays at 2
        // afterwards.
        vm.getDeviceParkingRecordList(mDeviceId, mStartTime, mEndTime, ++mPageIndex, PAGE_SIZE)
    }

    private fun finishRefreshAndLoadMore() {
        // Both finishes run on every response, so one observer closes whichever gesture started
        // the request.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
    }

    private fun setEnableLoadMore(enable: Boolean) {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(enable)
    }
}
