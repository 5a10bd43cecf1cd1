/*
 * Declares a view model that adds nothing to what it inherits from BaseViewModel.
 */
package com.velnotro.parking.iot.lib.vm.statistics

import com.velnotro.parking.base.BaseViewModel

class InspectionBoardVM :BaseViewModel()
