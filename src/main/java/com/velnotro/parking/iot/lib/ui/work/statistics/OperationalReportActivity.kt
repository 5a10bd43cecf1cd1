/*
 * Shows two grids of report buttons, four per row: operations reports and inspection reports. Each
 * grid keeps only the entries whose id appears in the current resource list from TSmartCore.
 * initUi styles the title bar and backgrounds. initData reads the parking lot id, fills both grids
 * and sends taps to the matching report screen, passing that id on as "ParkingLotId". Both grids
 * share one item decoration that sets the spacing between cells.
 */
package com.velnotro.parking.iot.lib.ui.work.statistics

import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.OperationalReportAdapter
import com.velnotro.parking.iot.lib.entity.ButtonEntity
import com.velnotro.parking.iot.lib.ui.work.statistics.inspection.InspectionBoardActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.ChargeStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.OperationalOverviewActivity
import kotlinx.android.synthetic.main.activity_operational_reports.*

class OperationalReportActivity : BaseActivity<BaseViewModel>() {

    override fun getCenterLayoutId(): Int = R.layout.activity_operational_reports

    override fun initUi() {
        // The status bar, the center layout and the title bar are made transparent. layoutBase
        // takes the base_bg colour and topBg the mine_bg image.
        setStatusBarBg(R.color.transparency)
        layoutCenter?.setBackgroundResource(R.color.transparency)
        setTitleBg(R.color.transparency)
        showTitle(getString(R.string.work_operational_report))
        showLeft(R.drawable.login_back_icon_black)
        layoutBase?.setBackgroundResource(R.color.base_bg)
        topBg?.setBackgroundResource(R.mipmap.mine_bg)
    }

    // Each entry pairs a resource id with a name string and an icon. The id is checked against the
    // permitted resources, and the click handler switches on the name string.
    private val operationsReports: ArrayList<ButtonEntity> = arrayListOf(
        ButtonEntity(ResourceEnum.CHARGE_STATISTICS.value, R.string.work_charge_statistics, R.drawable.work_details_operation_charge)
    )
    // Built the same way as operationsReports, for the inspection grid; its one entry opens the
    // inspection board.
    private val inspectionReports: ArrayList<ButtonEntity> = arrayListOf(
        ButtonEntity(ResourceEnum.INSPECTION_BOARD.value,R.string.work_inspection_board, R.drawable.work_details_patrol_kanban)
    )

    // Empty when the extra is absent; it is forwarded unchanged to every report screen started
    // from here.
    private var parkingLotId : String = ""
    override fun initData() {
        parkingLotId = intent.getStringExtra("ParkingLotId")?:""

        // 统计报表
        this@OperationalReportActivity.rcv_operational_report.run {
            val mAdapter = OperationalReportAdapter(this@OperationalReportActivity);
            val tempList = ArrayList<ButtonEntity>()
            // An entry is kept when any resource in this list has the same id, so an empty list
            // leaves the grid with no buttons.
            val authResource = TSmartCore.getInstance().getCurrentResourceList()
            for (operationsReport in operationsReports) {
                if (authResource.any { op-> op.id == operationsReport.id}) {
                    tempList.add(operationsReport)
                }
            }
            mAdapter.updateList(tempList)
            mAdapter.setOnRvItemClickListener { adapter, lastPosition ->
                val operationsReport = operationsReports[lastPosition]
                // The branch is chosen by the entry's name string resource: work_charge_statistics
                // opens ChargeStatisticsActivity with the parking lot id.
                when (operationsReport.nameRes) {
                    R.string.work_operational_overview -> {
                        val intent = Intent(this@OperationalReportActivity, OperationalOverviewActivity::class.java)
                        intent.putExtra("ParkingLotId",parkingLotId)
                        startActivity(intent)
                    }
                    R.string.work_charge_statistics -> {
                        val intent = Intent(this@OperationalReportActivity, ChargeStatisticsActivity::class.java)
                        intent.putExtra("ParkingLotId",parkingLotId)
                        startActivity(intent)
                    }
                }
            }

            adapter = mAdapter
        }

        // Four columns, which matches the modulo-4 test in itemDecoration.
        this@OperationalReportActivity.rcv_operational_report.layoutManager = GridLayoutManager(this@OperationalReportActivity, 4)

        this@OperationalReportActivity.rcv_operational_report.addItemDecoration(itemDecoration)

        // 巡检报表
        this@OperationalReportActivity.rcv_inspection_report.run {
            val mAdapter = OperationalReportAdapter(this@OperationalReportActivity);
            val tempList = ArrayList<ButtonEntity>()
            // The resource list is read again here, and the same any-id filter as the operations
            // grid is applied to inspectionReports.
            val authResource = TSmartCore.getInstance().getCurrentResourceList()
            for (inspectionReport in inspectionReports) {
                if (authResource.any { op-> op.id == inspectionReport.id}) {
                    tempList.add(inspectionReport)
                }
            }
            mAdapter.updateList(tempList)
            mAdapter.setOnRvItemClickListener { adapter, lastPosition ->
                val inspectionReport = inspectionReports[lastPosition]
                when (inspectionReport.nameRes) {
                    R.string.work_inspection_board -> {
                        // Builds the intent, adds the parking lot id and starts
                        // InspectionBoardActivity.
                        Intent(this@OperationalReportActivity,InspectionBoardActivity::class.java)
                            ?.run {
                                putExtra("ParkingLotId",parkingLotId)
                                startActivity(this)
                            }
                    }
                    R.string.work_acquisition_statistics -> {
                    }
                    R.string.work_card_recording_statistics -> {
                    }
                    R.string.work_inspection_charges -> {
                    }
                    R.string.work_inspection_illegal_parking -> {
                    }
                    R.string.work_inspection_fee_evasion -> {
                    }
                }
            }
            adapter = mAdapter
        }
        // Uses the same four-column grid and the same decoration instance as the operations grid.
        this@OperationalReportActivity.rcv_inspection_report.layoutManager = GridLayoutManager(this@OperationalReportActivity, 4)
        this@OperationalReportActivity.rcv_inspection_report.addItemDecoration(itemDecoration)
    }

    // Every cell gets 8 dp of space on its left and top. The cell in the fourth column (layout
    // positions 3, 7, 11 and so on) also gets 8 dp on its right, so the last column keeps a margin
    // at the right edge. dip2px converts the dp value to pixels for this activity's display.
    private val itemDecoration  = object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            super.getItemOffsets(outRect, view, parent, state)
            if (parent.getChildLayoutPosition(view) % 4 == 3) {
                outRect.right = DensityUtil.dip2px(this@OperationalReportActivity, 8f)
            }
            outRect.left = DensityUtil.dip2px(this@OperationalReportActivity, 8f)
            outRect.top = DensityUtil.dip2px(this@OperationalReportActivity, 8f)
        }
    }

    override fun initLiveData() {

    }
}
