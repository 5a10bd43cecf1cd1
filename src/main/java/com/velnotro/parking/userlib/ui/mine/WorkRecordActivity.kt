/*
 * Shows a paged list of work records for a chosen date range and opens a trajectory screen for a
 * tapped record. Each load sends the current page number to the view model, and the single
 * observer on its list data either replaces the adapter contents for page 1 or appends later
 * pages, then stops the spinners. mPageIndex is shared between the loaders and the observer, so it
 * must be set before each request because it is read again when the result arrives. initData
 * copies the picker's range into the view model before the first refresh.
 */
package com.velnotro.parking.userlib.ui.mine

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.view.datepickerview.DateRangePickerView
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.adapter.WorkRecordAdapter
import com.velnotro.parking.userlib.vm.mine.WorkRecordVM
import kotlinx.android.synthetic.main.activity_work_record.*

class WorkRecordActivity : BaseActivity<WorkRecordVM>() {

    // Page number of the latest request; 1 means a fresh list and higher values mean an append.
    private var mPageIndex = 1

    private val mRecordAdapter: WorkRecordAdapter by lazy { WorkRecordAdapter() }

    override fun initLiveData() {
        vm.listData.observe(this) {
            // Page 1 replaces everything, so a new date range or a pull-to-refresh never keeps
            // stale rows.
            if (mPageIndex == 1) {
                mRecordAdapter.setNewInstance(it.toMutableList())
            } else {
                mRecordAdapter.addData(it)
            }
            finishRefreshAndLoadMore()
            //是否可以加载更多
            setLoadMoreEnable(it.size >= 20)
        }
    }


    override fun getCenterLayoutId(): Int {
        return R.layout.activity_work_record
    }

    // Both indicators are ended because the observer cannot tell which gesture started the
    // request.
    private fun finishRefreshAndLoadMore() {
        refresh_layout.finishRefresh()
        refresh_layout.finishLoadMore()
    }

    override fun initUi() {
        // 设置标题栏相关
        mTitleBar.apply {
            setTitleText(R.string.user_work_record)
            setLeftDrawable(R.color.black)
            tv_left?.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.login_back_icon_black, 0, 0, 0)
        }

        // 绑定 DateRangePickerView
        dateRangePickerView.setDateRangeSelectListener(object : DateRangePickerView.DateRangeSelectListener {
            override fun onSelected(startTime: Long, endTime: Long) {
                // The range is stored in the view model first, so the reload that follows queries
                // the new dates from page 1.
                vm.setDateRange(startTime, endTime)
                refreshList()
            }
        })

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mRecordAdapter

        mRecordAdapter.setOnItemClickListener { _, _, position ->
            val workRecord = mRecordAdapter.getItem(position)
            val i = Intent(this, TravelTrajectoryActivity::class.java)
            // The receiving screen has to read the record under this same WorkRecord key.
            i.putExtra("WorkRecord", workRecord)
            startActivity(i)
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreList()
            }
        })
    }

    override fun initData() {
        vm.setDateRange(dateRangePickerView.startTime, dateRangePickerView.endTime)
        refreshList()
    }

    private fun refreshList() {
        mPageIndex = 1
        vm.loadListData(mPageIndex)
    }

    private fun loadMoreList() {
        // Example: after two pages have loaded, mPageIndex goes from 2 to 3, and the rows of page
        // 3 are appended when they arrive.
        mPageIndex += 1
        vm.loadListData(mPageIndex)
    }


    private fun setLoadMoreEnable(enable: Boolean) {
        refresh_layout.setEnableLoadMore(enable)
    }
}
