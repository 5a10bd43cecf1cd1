/*
 * Builds the inspection board screen: a back icon, a title, a subtitle showing yesterday's date, a
 * row of five tabs and a list fed by InspectionBoardAdapter. All of the wiring happens in initUi,
 * in one pass. The tab layout and the RecyclerView are looked up by id each time they are touched.
 * The adapter is stored in a field and receives its rows through updateList at the end of initUi.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics.inspection

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.InspectionBoardAdapter
import com.velnotro.parking.iot.lib.entity.TabEntity
import com.velnotro.parking.iot.lib.vm.statistics.InspectionBoardVM

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 巡检看板
 */
class InspectionBoardActivity : BaseActivity<InspectionBoardVM>() {

    /**
     * Assigned in initUi before updateList is called on it; reading it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var inspectionBoardAdapter: InspectionBoardAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_inspection_board
    }

    override fun initLiveData() {

    }

    override fun initUi() {
        showLeft(R.drawable.login_back_icon_black)
        showTitle(getString(R.string.work_inspection_board))

        // Subtracts 86,400,000 ms (24 hours) from the current time, so the subtitle names the
        // previous day in device local time; for example, 02:00 today becomes 02:00 yesterday.
        val timeInMillis = System.currentTimeMillis() - 24 * 60 * 60 * 1000
        val date = Date(timeInMillis)

        // The parentheses sit inside the pattern as literal text, so the formatted date comes out
        // already wrapped in brackets.
        val sdf = SimpleDateFormat("(yyyy-MM-dd)", Locale.getDefault())

        val format = sdf.format(date)
        showSubTitle(format)


        // List order sets the tab positions passed to the listener: 0 is the recording number and
        // 4 is the ask rate.
        val title = arrayListOf<CustomTabEntity>(
            TabEntity(getString(R.string.work_card_recording_number)),
            TabEntity(getString(R.string.work_card_recording_rate)),
            TabEntity(getString(R.string.work_evasion_num)),
            TabEntity(getString(R.string.work_ask_num)),
            TabEntity(getString(R.string.work_ask_rate))
        )

        findViewById<CommonTabLayout>(R.id.tab_layout).setTabData(title)
        findViewById<CommonTabLayout>(R.id.tab_layout).setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
            }

            override fun onTabReselect(position: Int) {
            }

        })

        inspectionBoardAdapter = InspectionBoardAdapter(this@InspectionBoardActivity)
        findViewById<RecyclerView>(R.id.rcv_data).adapter = inspectionBoardAdapter
        findViewById<RecyclerView>(R.id.rcv_data).layoutManager = LinearLayoutManager(this@InspectionBoardActivity)
        // The decoration applies to every item, including the first, so there is also a gap above
        // the top row.
        findViewById<RecyclerView>(R.id.rcv_data).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                // Converts 12 dp to pixels through DensityUtil.dip2px, so the spacing scales with
                // screen density.
                outRect.top = DensityUtil.dip2px(this@InspectionBoardActivity, 12F)
            }
        })

        //示例数据
        inspectionBoardAdapter.updateList(listOf(98.00,50.00))
    }


}
