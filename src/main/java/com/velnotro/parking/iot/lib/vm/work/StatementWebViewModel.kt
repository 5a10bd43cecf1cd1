/*
 * View model that adds no state or behavior beyond BaseViewModel.
 */
package com.velnotro.parking.iot.lib.vm.work

import com.velnotro.parking.base.BaseViewModel

class StatementWebViewModel : BaseViewModel()
