/*
 * An empty view model that only inherits BaseViewModel's behavior.
 */
package com.velnotro.parking.iot.lib.vm

import com.velnotro.parking.base.BaseViewModel

class ParkingDeviceInfoVm :BaseViewModel(){
}
