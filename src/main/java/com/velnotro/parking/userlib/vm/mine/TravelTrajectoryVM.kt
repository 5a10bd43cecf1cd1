/*
 * Fetches the work track for one record id. It shows the loader first and hands
 * travelTrajectoryData to the callback that the trajectory screen observes.
 */
package com.velnotro.parking.userlib.vm.mine

import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.entity.WorkTrackEntity

class TravelTrajectoryVM: BaseViewModel() {

    val travelTrajectoryData = MutableLiveData<WorkTrackEntity>()

    fun getTravelTrajectory(id: String) {
        showLoading(true)
        ParkingLotInspection.getInstance().getWorkTrack(id, object : HttpUICallback<WorkTrackEntity>(travelTrajectoryData) {})
    }

}
