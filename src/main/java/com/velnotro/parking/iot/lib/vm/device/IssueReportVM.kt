package com.velnotro.parking.iot.lib.vm.device

import com.velnotro.parking.base.BaseViewModel

/**
 * 故障上报；
 */
class IssueReportVM : BaseViewModel()
