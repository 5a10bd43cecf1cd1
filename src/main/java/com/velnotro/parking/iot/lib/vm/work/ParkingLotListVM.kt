/*
 * Lists parking lots filtered by name and coordinates, but only when the current resource list
 * grants the parking-lot-list entry, and manages the operation-center tree the user can switch
 * between. getCenterInfo and getUserInfo both fetch user info. The first marks every tree node
 * expanded and posts to switchCenterLiveData. The second posts the tree as received to
 * centerInfoLiveData and sets hasRefresh. loadListData falls back to getUserInfo when the entry is
 * missing, and switchOperationCenter reports either the chosen node or null.
 */
package com.velnotro.parking.iot.lib.vm.work

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velnotro.parking.base.BaseListViewModel
import com.velnotro.parking.base.HttpUICallback
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.httplib.ParkingLotInspection
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.entity.OperationsCenterNode
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction

class ParkingLotListVM : BaseListViewModel<ParkingLotEntity>() {


    val centerInfoLiveData: MutableLiveData<List<OperationsCenterNode>?> = MutableLiveData()
    val switchCenterLiveData: MutableLiveData<List<OperationsCenterNode>?> = MutableLiveData()
    val switchOperationCenterLiveData: MutableLiveData<OperationsCenterNode?> = MutableLiveData()

    //搜索关键字
    var parkingName: String? = null
    /**
     * Passed unchanged, together with parkingName, to the parking-lot query; null values are
     * forwarded as null.
     */
    var longitude: Double? = null
    var latitude: Double? = null

    // 获取运营中心树，展开全部节点后通知切换运营中心
    fun getCenterInfo() {
        showLoading(true)
        TSmartUser.getInstance().getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                // Loading is hidden on both success and failure. The log prints centerInfoList,
                // while the tree used below comes from operationCenterTreeVoList.
                showLoading(false)
                Log.i("CenterInfoLog", data?.centerInfoList.toString())
                val centerInfoList = data?.operationCenterTreeVoList
                // The tree is expanded in place before posting, so observers receive nodes already
                // marked expanded; when data is null, null is posted.
                setDataExpanded(centerInfoList)
                switchCenterLiveData.postValue(centerInfoList)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                Log.i("CenterInfoLog", message.toString())
                showLoading(false)
            }

        })
    }

    // 刷新用户信息并发布运营中心树
    fun getUserInfo() {
        showLoading(true)
        TSmartUser.getInstance().getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {
                showLoading(false)
                Log.i("CenterInfoLog", data?.centerInfoList.toString())
                // Set only on success, and nothing in this class sets it to false.
                hasRefresh = true
                centerInfoLiveData.postValue(data?.operationCenterTreeVoList)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                Log.i("CenterInfoLog", message.toString())
                showLoading(false)
            }

        })
    }

    override fun loadListData(pageIndex: Int) {
        super.loadListData(pageIndex)
        // 没有车场列表权限时刷新用户信息并标记加载失败
        val data = TSmartCore.getInstance().currentResourceList.find { item ->
            item.id == ResourceEnum.PARKING_LOT_LIST.value
        }
        // When no resource id matches PARKING_LOT_LIST, the lot query is skipped: user info is
        // refreshed and the load is flagged as failed.
        if (data == null) {
            getUserInfo()
            loadDefeat.postValue(true)
        } else {
            // Neither pageIndex nor pageSize is passed on to this query.
            ParkingLotInspection.getInstance().getParkingLotList(
                parkingName, longitude, latitude,
                object :
                    HttpUICallback<List<ParkingLotEntity>>(
                        listData
                    ) {
                    override fun onFail(action: IHttpAction, message: String?, code: Int) {
                        // After the base failure handling runs, the page load is flagged as failed
                        // through loadDefeat.
                        super.onFail(action, message, code)
                        loadDefeat.postValue(true)
                    }
                })
        }

    }

    fun switchOperationCenter(centerInfoEntity: OperationsCenterNode) {
        ParkingLotInspection.getInstance().switchOperationCenter(centerInfoEntity.operationCenterId, object :
            HttpUICallback<JsonObject>(null) {
            override fun onSuccess(action: IHttpAction, data: JsonObject?) {
                super.onSuccess(action, data)
                switchOperationCenterLiveData.postValue(centerInfoEntity)
            }

            override fun onFail(action: IHttpAction, message: String?, code: Int) {
                super.onFail(action, message, code)
                switchOperationCenterLiveData.postValue(null)
            }

        })
    }


    /**
     * Recurses depth first over every node and its children; null lists are skipped. Example: a
     * root with two children, one of which has a child, ends with all four nodes expanded.
     */
    private fun setDataExpanded(data: List<OperationsCenterNode>?) {
        data?.forEach {
            it.isExpanded = true
            if (it.children != null) {
                setDataExpanded(it.children)
            }
        }
    }

    var hasRefresh = true
}
