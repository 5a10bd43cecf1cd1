/*
 * Screen for issue reports that only sets its layout, activity_issue_report, with IssueReportVM as
 * its view model; it wires no views and observes no data.
 */
package com.velnotro.parking.iot.lib.ui.work.device

import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.device.IssueReportVM

class IssueReportActivity: BaseActivity<IssueReportVM>() {



    override fun getCenterLayoutId(): Int {
        return R.layout.activity_issue_report
    }

    override fun initUi() {

    }

    override fun initLiveData() {

    }


}
