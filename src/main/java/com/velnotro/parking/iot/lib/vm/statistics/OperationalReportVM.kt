/*
 * Provides a paged list view model of ButtonEntity items whose page loading is left entirely to
 * BaseListViewModel.
 */
package com.velnotro.parking.iot.lib.vm.statistics

import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.iot.lib.entity.ButtonEntity

class OperationalReportVM : BaseListViewModel<ButtonEntity>(){

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
    }
}
