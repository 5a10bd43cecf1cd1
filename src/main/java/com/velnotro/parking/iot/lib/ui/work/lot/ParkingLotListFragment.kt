/*
 * Shows a paged, distance-aware list of parking lots for the current operation center, with a
 * local name filter and a popup to switch centers. initData builds an AMap client and asks for
 * location permission; a grant triggers a single fix whose coordinates are stored on vm before
 * vm.getUserInfo runs again. initUi calls vm.getCenterInfo, and the observers in initVM turn
 * center data into a refreshData call. Each page from vm.listData is added to mCacheList, and the
 * adapter shows that cache filtered by the search text. pageIndex is shared by refreshData,
 * loadMoreData and the listData observer, so it must be set before each request.
 */
package com.velnotro.parking.iot.lib.ui.work.lot

import android.Manifest
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.lxj.xpopup.XPopup
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.velnotro.parking.base.BaseFragment
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.entity.OperationsCenterNode
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.ParkingLotListAdapter
import com.velnotro.parking.iot.lib.adapter.TeamRootNodeProvider
import com.velnotro.parking.iot.lib.view.CustomAttachPopup
import com.velnotro.parking.iot.lib.vm.work.ParkingLotListVM
import kotlinx.android.synthetic.main.fragment_parking_iot_list.*

class ParkingLotListFragment : BaseFragment<ParkingLotListVM>(), AMapLocationListener {
    private val listAdapter: ParkingLotListAdapter by lazy {
        ParkingLotListAdapter()
    }

    // Holds every row loaded since the last first-page result, unfiltered, so clearing or changing
    // the search text can rebuild the view without reloading.
    private val mCacheList by lazy {
        mutableListOf<ParkingLotEntity>()
    }
    private var customAttachPopup: CustomAttachPopup? = null

    override fun getLayoutId(): Int = R.layout.fragment_parking_iot_list

    override fun initData() {
        initLocation()
        Log.i("LocationLog", "requestPermissions")

        // Request code 1 is the only code the callback treats as a location request.
        permissionsManager = PermissionsManager(this)
        permissionsManager?.requestPermissions(
            1,
            requestPermissionCallBack,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun initUi() {
        iv_search_delete.setOnClickListener {
            et_search?.setText("")
            // A copy is handed over so that later clear/addAll on mCacheList cannot change the
            // list the adapter is showing.
            listAdapter.setNewInstance(mCacheList.toMutableList())
        }
        et_search?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Matching is a case-sensitive substring test, and an empty string is contained in
            // every name. For example, "Lot" matches "North Lot" but not "north lot", and blank
            // text shows the whole cache.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    it.toString().let { name ->
                        if (name.isBlank()) {
                            iv_search_delete.visibility = View.GONE
                        } else {
                            iv_search_delete.visibility = View.VISIBLE
                        }
                        Log.i(TAG, "listData.size == ${mCacheList.size}")
                        val list = mCacheList.filter { listdata ->
                            listdata.parkingName.contains(name)
                        }
                        Log.i(TAG, "list.size == ${list.size}")
                        listAdapter.setNewInstance(list.toMutableList())
                    }
                }
            }

        })
        recyclerView.run {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            adapter = listAdapter
        }
        listAdapter.setOnItemClickListener { _, _, position ->
            val parkingLotEntity = listAdapter.getItem(position)
            val intent = Intent(requireContext(), ParkingLotDetailsActivity::class.java)
            intent.putExtra("ParkingLot", parkingLotEntity)
            startActivity(intent)
        }
        listAdapter.setEmptyView(R.layout.layout_empty)
        // Starts the chain: centerInfoLiveData and switchCenterLiveData are observed in initVM,
        // and those observers lead to the first refreshData.
        vm.getCenterInfo()
    }

    override fun initListener() {
        layout_after_sale.setOnClickListener(this)
        layout_statement.setOnClickListener(this)
        btn_switch_team.setOnClickListener(this)
        // The combined listener registered next supplies both the refresh and load-more handlers.
        refreshLayout.setOnRefreshListener {
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMoreData()
            }
        })
    }

    // Both are finished because the result does not say which gesture started the load.
    private fun refreshLoadMoreComplete() {
        refreshLayout.finishRefresh()
        refreshLayout.finishLoadMore()
    }

    private fun setRefreshLayoutLoadMoreEnable(boolean: Boolean) {
        refreshLayout.setEnableLoadMore(boolean)
    }

    override fun initLiveData() {
        vm.listData.observe(this) {
            // A short page means there is nothing more to fetch. With pageSize 20, a page of 13
            // rows disables load-more until refreshData turns it back on.
            if (it.isNullOrEmpty() || it.size < vm.pageSize) {
                // 置为不可加载更多
                setRefreshLayoutLoadMoreEnable(false)
            }
            // pageIndex was already set by refreshData or loadMoreData, so a page-1 result
            // replaces the cache and later pages append to it.
            if (isFirstPage()) {
                mCacheList.clear()
            }
            if (!it.isNullOrEmpty()) {
                mCacheList.addAll(it)
            }
            // Re-applies the current search text so that newly loaded rows respect the active
            // filter.
            val name = et_search?.text?.toString().orEmpty()
            val list = mutableListOf<ParkingLotEntity>()
            list.addAll(mCacheList.filter { listdata -> listdata.parkingName.contains(name) })
            listAdapter.setNewInstance(list)
            refreshLoadMoreComplete()
        }
    }


    private var mLocationClient: AMapLocationClient? = null
    private var pageIndex = 1

    private fun isFirstPage(): Boolean {
        return pageIndex <= 1
    }

    private fun loadMoreData() {
        // Incremented before the request so the listData observer sees a page above 1 and appends
        // instead of clearing.
        pageIndex++
        vm.loadListData(pageIndex)
    }

    private fun refreshData() {
        pageIndex = 1
        setRefreshLayoutLoadMoreEnable(true)
        vm.loadListData(pageIndex)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, as well as after each location fix in onLocationChanged.
        vm.getUserInfo()
    }

    override fun onDestroy() {
        // Stops and releases the AMap client. Nulling the field turns the later safe calls into
        // no-ops.
        mLocationClient?.stopLocation()
        mLocationClient?.onDestroy()
        mLocationClient = null
        super.onDestroy()
    }

    private val requestPermissionCallBack: PermissionsManager.RequestPermissionCallBack =
        object : PermissionsManager.RequestPermissionCallBack {


            override fun onPermissionsSuccess(requestCode: Int) {
                Log.i("LocationLog", "onPermissionsSuccess $requestCode");
                // Location starts only for the code used in initData.
                if (requestCode == 1) {
                    startLocation();
                }
            }

            override fun onPermissionsFailure(requestCode: Int, failPermission: List<String>) {
                Log.i("LocationLog", "onPermissionsFailure");
                // On denial no fix is requested, so vm.longitude and vm.latitude are never set
                // from here.
                playToast(R.string.no_location_permission_tips)
            }
        }


    // The application context keeps the location client from holding a reference to the activity.
    private fun initLocation() {
        mLocationClient =
            AMapLocationClient(requireContext().applicationContext)
        //设置定位回调监听
        mLocationClient?.setLocationListener(this)
    }


    fun startLocation() {
        // The option is applied before each start. With isOnceLocation set, each start yields one
        // callback and then stops.
        mLocationClient?.setLocationOption(getOption())
        mLocationClient?.startLocation()
    }


    /**
     * 默认的定位参数
     */
    private fun getOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy//设置定位模式为高精度
        // 30000 ms gives a 30-second network timeout.
        mOption.httpTimeOut = 30000//设置网络请求超时时间
        mOption.isNeedAddress = true//设置是否返回逆地理地址信息
        mOption.isLocationCacheEnable = false //设置是否使用缓存定位
        mOption.isOnceLocation = true//设置是否单次定位
        return mOption
    }

    companion object {
        private const val TAG = "ParkingLotListFragment"
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.layout_statement -> {
                val intent = Intent(requireActivity(), StatementWebViewActivity::class.java)
                // This key is written again below, so only the operationCenterId from
                // switchOperationCenterLiveData, or an empty string, reaches the activity.
                intent.putExtra(
                    "centerid",
                    TSmartCore.getInstance().getCurrentOperationCenterId()
                )
                val value = vm.switchOperationCenterLiveData.value
                val operationCenterId = value?.operationCenterId.orEmpty()
                intent.putExtra(
                    "centerid",
                    operationCenterId
                )
                startActivity(intent)
            }

            R.id.layout_after_sale -> {
                playToast("售后管理")
            }
            R.id.btn_switch_team -> showCenterInfoPop()
        }
    }


    // Nothing happens until switchCenterLiveData holds a value.
    private fun showCenterInfoPop() {
        val value = vm.switchCenterLiveData.value
        value?.let { data ->
            showCenterInfoPop(data)
        }
    }

    private fun backgroundAlpha(bgAlpha: Float) {
        val lp = requireActivity().window.attributes
        lp.alpha = bgAlpha //0.0-1.0
        requireActivity().window.attributes = lp
    }


    // A null location is ignored. Otherwise the coordinates are stored on vm before getUserInfo so
    // the following request can use them.
    override fun onLocationChanged(it: AMapLocation?) {
        it?.let {
            Log.i("ParkingLotLog", "获取到经纬度后再获取一次排序后的停车场列表")
            vm.longitude = it.longitude
            vm.latitude = it.latitude
            vm.getUserInfo()
        }

    }

    override fun initVM() {
        super.initVM()
        vm.centerInfoLiveData.observe(this) { list ->
            if (!list.isNullOrEmpty()) {
                // The hasRefresh flag limits center info to one refresh until vm sets it true
                // again.
                if (vm.hasRefresh) {
                    vm.hasRefresh = false
                    refreshData()
                }
            }
        }
        vm.switchCenterLiveData.observe(this) { list ->
            list?.firstOrNull()?.let { item ->
                tv_team_name.text = item.operationName
                TSmartCore.getInstance().setCurrentOperationCenterId(item.operationCenterId)
                vm.switchOperationCenter(item)
            }
        }
        vm.switchOperationCenterLiveData.observe(this) { item ->
            item?.let { it ->
                TSmartCore.getInstance().setCurrentOperationCenterId(it.operationCenterId)

                tv_team_name.text = it.operationName
                // The search text is copied into vm.parkingName before page 1 is reloaded for the
                // new center.
                vm.parkingName = et_search?.text?.toString() ?: ""
                refreshData()
            }
        }
    }


    private fun showCenterInfoPop(treeList: List<OperationsCenterNode>) {
        // The popup is built once and kept across dismissals (isDestroyOnDismiss(false)), so its
        // data and click listener are reassigned on every show.
        if (customAttachPopup == null) {
            customAttachPopup = CustomAttachPopup(requireContext())
        }
        customAttachPopup?.data = treeList
        customAttachPopup?.setOnClickNodeListener(object : TeamRootNodeProvider.OnClickNodeListener {
            override fun onItemClick(node: OperationsCenterNode) {
                vm.switchOperationCenter(node)
                // The switch is applied at once, and the popup closes after 400 ms.
                customAttachPopup?.delayDismiss(400)
            }

        })
        // The popup spans the full screen width and is anchored to btn_switch_team.
        XPopup.Builder(context)
            .isDestroyOnDismiss(false)
            .isViewMode(true)
            .popupWidth(
                DensityUtil.getScreenWidth(
                    requireContext()
                )
            )
            .atView(btn_switch_team)
            .asCustom(customAttachPopup)
            .show()
    }
}
