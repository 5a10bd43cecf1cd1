/*
 * Loads the two things shown on the mine tab: the first work record from page one and the current
 * user's info. Each result is posted to its own LiveData.
 */
package com.velnotro.parking.userlib.vm.mine

import androidx.lifecycle.MutableLiveData
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.callback.HttpPageDataCallback
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import com.velnotro.parking.httplib.https.action.IHttpAction

class MineFragmentVM: BaseViewModel() {

    val workRecordLiveData = MutableLiveData<List<WorkRecordEntity>>()
    val userInfoLiveData = MutableLiveData<UserInfoEntity>()

    fun getWorkRecord() {
        // Null start and end dates leave the range open. Page 1 with a page size of 1 asks the
        // server for just one record.
        ParkingLotInspection.getInstance().getWorkRecord(null, null, 1, 1, object : HttpPageDataCallback<WorkRecordEntity>() {
            override fun onSuccess(
                action: IHttpAction,
                totalCount: Int,
                data: MutableList<WorkRecordEntity>,
                moreData: HashMap<String, Any>
            ) {
                workRecordLiveData.postValue(data)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                // A failure posts null rather than an empty list, so observers must treat null as
                // having no record.
                workRecordLiveData.postValue(null)
            }
        })
    }

    fun getUserInfo() {
        TSmartCore.getInstance().getUserInfo(object : HttpUICallback<UserInfoEntity>(userInfoLiveData) {})
    }

}
