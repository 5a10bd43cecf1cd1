/*
 * Shows one parking lot's details and its list of devices, which can be filtered by status and by
 * a search box. initData reads the ParkingLot extra, and every onResume asks the VM for the lot
 * detail. When the detail arrives, the header, counters and status tabs are filled and the device
 * list reloads from page 1. Fetched pages build up in listData, and the grid adapter always
 * receives a copy that filterData has narrowed by the selected tab and the search text. Clicks go
 * through onClickView to other screens, and a scanned QR code's value after "?code=" is looked up
 * through the VM to open that device.
 */
package com.velnotro.parking.iot.lib.ui.work.lot

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.text.Editable
import android.text.Html
import android.text.Html.FROM_HTML_MODE_LEGACY
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.constant.ResourceEnum
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.httplib.entity.ParkingLotDetailEntity
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.adapter.NewParkingLockListAdapter
import com.velnotro.parking.iot.lib.adapter.ParkDeviceStateAdapter
import com.velnotro.parking.iot.lib.entity.DeviceStateEntity
import com.velnotro.parking.iot.lib.ui.scan.ScanActivity
import com.velnotro.parking.iot.lib.ui.work.device.DeviceEnterActivity
import com.velnotro.parking.iot.lib.ui.work.device.ParkDeviceListActivity
import com.velnotro.parking.iot.lib.ui.work.lock.ParkingLockDetailV2Activity
import com.velnotro.parking.iot.lib.ui.work.pic.MulPhotoShowActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.OperationalReportActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.EvasionStatisticsActivity
import com.velnotro.parking.iot.lib.ui.work.statistics.operational.IllegalStatisticsActivity
import com.velnotro.parking.iot.lib.vm.work.ParkingLotDetailVM

class ParkingLotDetailsActivity : BaseActivity<ParkingLotDetailVM>() {
    companion object {
        private const val TAG = "ParkingLotDetailsActivity"
    }

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_parking_lot_detail
    }

    /**
     * Two-line HTML template: the %d count in bold dark text, then the %s label in grey below it.
     * It is passed to String.format and Html.fromHtml for the three counters, so a totalNum of 120
     * renders as 120 above the total label.
     */
    private val mFormatText by lazy {
        "<font color='#252525' size = '12px'><b>%d</b></font><br><font color='#9F9F9F'>%s</font>"
    }
    /**
     * Holds the horizontal status tabs. Its selected item decides which filter filterData applies,
     * wherever the list is redrawn.
     */
    private val mStateAdapter by lazy {
        ParkDeviceStateAdapter()
    }

    /**
     * The full, unfiltered list built up from all loaded pages. The adapter only ever gets
     * filtered copies, so changing a tab or the search text never loses items.
     */
    private val listData = ArrayList<ParkingLockEntity>()
    /**
     * 1-based page counter. It is reset to 1 on each detail load, raised by load-more, and lowered
     * again after a failed load.
     */
    private var pageIndex = 1
    /**
     * True for page 1 (or lower), which tells the list observer to clear listData before adding
     * new results.
     */
    private val isFirstPage: Boolean
        get() = pageIndex <= 1

    /**
     * Assigned in initData from the intent. onResume, the click handlers and the scan result all
     * read its id or name.
     */
    private lateinit var parkingLot: ParkingLotEntity
    /**
     * Null until the first detail arrives, so tapping the lot photo does nothing before then.
     */
    private var parkingLotDetails: ParkingLotDetailEntity? = null

    /**
     * Created in initUi. The tab click handler, the search watcher and initLiveData all use it, so
     * it must be assigned before any of them run.
     */
    private lateinit var parkingLockAdapter: NewParkingLockListAdapter


    /**
     * 初始化控件
     */
    override fun initUi() {
        showBack()
        showTitle(getString(R.string.work_parking_lot_detail))
        hintTitleView()
        //车位状态
        initDeviceStateUi()

        // Created before the grid is wired, because the RecyclerView and the empty view both
        // attach to this instance.
        parkingLockAdapter = NewParkingLockListAdapter()

        // Three columns; the item decoration below relies on the same count through position % 3.
        val gridLayoutManager = GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.rcv_device_list).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rcv_device_list).adapter = parkingLockAdapter

        // Inflated with no parent; the adapter shows it whenever it holds no items.
        val emptyView = layoutInflater.inflate(R.layout.layout_empty, null)
        parkingLockAdapter.setEmptyView(emptyView)

        // Load-more is not triggered while the loaded rows do not fill the screen;
        // loadMoreComplete puts the module into its idle state.
        val loadMoreModule = parkingLockAdapter.loadMoreModule
        loadMoreModule.isEnableLoadMoreIfNotFullPage = (false)
        loadMoreModule.loadMoreComplete()

        findViewById<RecyclerView>(R.id.rcv_device_list).addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val position = parent.getChildLayoutPosition(view)
                // Items in the middle and right columns get a 4dp right gap, and the left column
                // gets none. For example, position 4 gives 4 % 3 = 1, so it gets the gap, while
                // position 6 gives 0, so it does not.
                if (position % 3 != 0) {
                    outRect.right = DensityUtil.dip2px(this@ParkingLotDetailsActivity, 4f)
                }
                // Every item, including the first row, gets a 4dp top gap.
                outRect.top = DensityUtil.dip2px(this@ParkingLotDetailsActivity, 4f)
            }

        })

        // The device detail screen opens only when the current resource list holds a
        // DEVICE_DETAILS entry; otherwise the tap is ignored.
        parkingLockAdapter.setOnItemClickListener { _, _, position ->
            val ele = TSmartCore.getInstance().currentResourceList.find {
                it.id == ResourceEnum.DEVICE_DETAILS.value
            }
            if (ele == null) return@setOnItemClickListener
            // Reads from the filtered list currently held by the adapter, so the position matches
            // what is on screen.
            val item = parkingLockAdapter.getItem(position)
            val intent = Intent(this, ParkingLockDetailV2Activity::class.java)
            intent.putExtra("ParkingLotName", parkingLot.parkingName)
            intent.putExtra("id", item.deviceId)
            startActivity(intent)
        }
        findViewById<EditText>(R.id.et_search).addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Shows the clear icon only when the text is not blank. It then filters listData again
            // for the selected tab; if no tab is selected, the list is left as it is.
            override fun afterTextChanged(s: Editable?) {
                s?.let { textStr ->
                    if (textStr.toString().isNullOrBlank()){
                        findViewById<ImageView>(R.id.iv_search_delete).visibility = View.GONE
                    }else{
                        findViewById<ImageView>(R.id.iv_search_delete).visibility = View.VISIBLE
                    }
                    val selectedData = mStateAdapter.getSelectItem()
                    selectedData?.let { data ->
                        val filterList = filterData(data)
                        parkingLockAdapter.setNewInstance(filterList.toMutableList())
                        // Marks paging as ended so the filtered result is not extended by
                        // load-more, then returns the module to idle.
                        parkingLockAdapter.loadMoreModule.loadMoreEnd()
                        parkingLockAdapter.loadMoreModule.loadMoreComplete()
                    }
                }
            }
        })
        // The activity is registered as the click listener for these views; the clicks are handled
        // in onClickView.
        findViewById<ImageView>(R.id.iv_search_delete).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.btn_scan).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_device_debug).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_device).setOnClickListener(this)
        // Both entries are visible only when the current resource list holds the matching resource
        // id, the same kind of check the item click uses.
        val deviceEnter = TSmartCore.getInstance().currentResourceList.find {
            it.id == ResourceEnum.DEVICE_ENTER.value
        }
        val deviceDebug = TSmartCore.getInstance().currentResourceList.find {
            it.id == ResourceEnum.BLUETOOTH_DEBUG.value
        }
        //新增设备--权限设置
        findViewById<TextView>(R.id.tv_add_device).visibility = if (deviceEnter != null) View.VISIBLE else View.GONE
        //蓝牙设备调试--权限设置
        findViewById<TextView>(R.id.tv_device_debug).visibility = if (deviceDebug != null) View.VISIBLE else View.GONE

        findViewById<TextView>(R.id.btn_operational_report).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_illegal_statistics).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_evasion_statistics).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.iv_parking_pic).setOnClickListener(this)
    }

    /**
     * 初始化数据
     */
    override fun initData() {
        // Without a ParkingLot extra, the activity finishes and initData returns early, so
        // pageSize is not set.
        parkingLot = intent.getParcelableExtra("ParkingLot") ?: run {
            return finish()
        }
        // A large page size means most lots load in one request. The tab click handler also
        // compares the filtered size against this value.
        vm.pageSize = 1000
    }

    override fun onResume() {
        super.onResume()
        // The detail is fetched again on every resume, so returning from device entry or detail
        // screens refreshes the counts and reloads the list from page 1.
        vm.getParkingLotDetail(parkingLot.id)
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        // Matches the clicked view by identity against the views looked up by id.
        when (v) {
            findViewById<ImageView>(R.id.btn_back) -> onBackPressed()
            findViewById<TextView>(R.id.tv_device_debug) -> {
                startActivity(Intent(this, ParkDeviceListActivity::class.java))
            }

            findViewById<ImageView>(R.id.btn_scan) -> {
                // Started through the result launcher so that the scanned text comes back to
                // qrcodeLockLauncher.
                qrcodeLockLauncher.launch(Intent(this, ScanActivity::class.java))
            }

            // Both the empty-state button and the add-device entry open the same device entry
            // screen.
            findViewById<TextView>(R.id.btn_empty_device_enter), findViewById<TextView>(R.id.tv_add_device) -> {
                launcherDeviceEntering()
            }

            findViewById<TextView>(R.id.btn_operational_report) -> {
                val intent = Intent(this, OperationalReportActivity::class.java)
                intent.putExtra("ParkingLotId", parkingLot.id)
                startActivity(intent)
            }

            findViewById<TextView>(R.id.btn_illegal_statistics) -> {
                //违停统计
                val intent = Intent(this, IllegalStatisticsActivity::class.java)
                intent.putExtra("ParkingLotId", parkingLot.id)
                startActivity(intent)
            }

            findViewById<TextView>(R.id.btn_evasion_statistics) -> {
                val intent = Intent(this, EvasionStatisticsActivity::class.java)
                intent.putExtra("ParkingLotId", parkingLot.id)
                startActivity(intent)
            }

            // Opens the photo gallery only when the detail has loaded and has at least one URL.
            // The list is passed as an ArrayList extra under "urls".
            findViewById<RoundedImageView>(R.id.iv_parking_pic) -> {
                val list = parkingLotDetails?.urlList
                list?.let {
                    if (it.isNotEmpty()) {
                        val intent = Intent(this, MulPhotoShowActivity::class.java)
                        intent.putExtra("urls", list as ArrayList<String>)
                        startActivity(intent)
                    }
                }
            }
            findViewById<ImageView>(R.id.iv_search_delete)->{
                // Setting empty text fires the search watcher, which hides the clear icon and
                // filters the list again with no search text.
                findViewById<EditText>(R.id.et_search).setText("")
            }
        }
    }

    /**初始化状态栏*/
    private fun initDeviceStateUi() {
        val recyclerView = findViewById<RecyclerView>(R.id.rcv_device_state)
        val linearLayoutManager = LinearLayoutManager(this)
        // Horizontal strip of status tabs.
        linearLayoutManager.orientation = RecyclerView.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = mStateAdapter
        mStateAdapter.setOnItemClickListener { _, _, position ->
            if (mStateAdapter.mPrePosition == position) return@setOnItemClickListener
            mStateAdapter.changeSelectPosition(position)
            val data = mStateAdapter.getSelectItem()
            data?.let {
                //刷新
                val resultData = filterData(it)
                parkingLockAdapter.setNewInstance(resultData.toMutableList())
                // With pageSize 1000, a filtered result of 40 items is below it, so
                // loadMoreEnd(true) stops further paging for this tab.
                if (resultData.size < vm.pageSize) {
                    //如果数据不足每页设置最大值，设置加载完成
                    parkingLockAdapter.loadMoreModule.loadMoreEnd(true)
                }
            }
        }
    }

    /**
     * 过滤数据
     * @param deviceStateEntity        DeviceStateEntity
     * @return List<ParkingLockEntity>          List<ParkingLockEntity>
     */
    private fun filterData(deviceStateEntity: DeviceStateEntity): List<ParkingLockEntity> {
        // Maps the tab state code to a filter. Codes 1, 7 and any unknown code return the whole
        // list. Code 2 keeps items with photoFlag 0 that are not leisure; 3 keeps lowPowerFlag 1;
        // 4 keeps offline items; 5 keeps malfunction items; 6 keeps abnormal items.
        // setDeviceStateData only builds codes 1 to 6.
        val deviceTypeData = when (deviceStateEntity.state) {
            1 -> {
                //所有
                listData
            }

            2 -> {
                //未录车牌
                listData.filter { it.photoFlag == 0 && !it.isLeisureFlag }
            }

            3 -> {
                //低电量
                listData.filter { it.lowPowerFlag == 1 }
            }

            4 -> {
                //离线
                listData.filter { !it.isOnline }
            }

            5 -> {
                //故障
                listData.filter { it.isMalfunction }
            }

            6 -> {
                //异常待核查
                listData.filter { it.isAbnormal }
            }

            7 -> {
                //所有
                listData
            }
            else -> listData
        }
        //根据搜索过滤
        val textStr = findViewById<EditText>(R.id.et_search).text.toString().uppercase()
        // The search matches, ignoring case, if any of plate, address, space number, Bluetooth MAC
        // or QR code contains the text. With empty text, any item with at least one of these
        // fields non-null is kept, and an item with all five null is dropped.
        return deviceTypeData.filter {
            //车牌
            it.plateNo?.uppercase()?.contains(textStr) == true||
            //位置
            it.extAddr?.uppercase()?.contains(textStr) == true ||
            //车位号
            it.parkingNumber?.uppercase()?.contains(textStr) == true ||
            //蓝牙mac地址
            it.bleMac?.uppercase()?.contains(textStr) == true||
            //二维码
            it.qrcode?.uppercase()?.contains(textStr) == true
        }
    }

    /**初始化liveData*/
    override fun initLiveData() {
        // On page 1 the accumulated list is cleared first. The full list is pushed to the adapter,
        // then replaced by the filtered list when a tab is selected.
        vm.listData.observe(this) { resultList ->
            val totalCount = vm.total
            Log.i(TAG, "pageIndex == ${this.pageIndex}")
            if (isFirstPage) {
                listData.clear()
            }
            listData.addAll(resultList ?: ArrayList())
            parkingLockAdapter.setNewInstance(listData.toMutableList())
            val deviceStateData = mStateAdapter.getSelectItem()
            deviceStateData?.let {
                val resultData = filterData(it)
                parkingLockAdapter.setNewInstance(resultData.toMutableList())
            }
            val loadMoreModule = parkingLockAdapter.loadMoreModule
            // Ends paging once the accumulated size reaches vm.total. For example, with a total of
            // 1200 and pages of 1000, page 1 leaves 1000 < 1200 so paging continues, and page 2
            // brings the size to 1200, which ends it.
            if (listData.size >= totalCount) {
                loadMoreModule.loadMoreEnd(true)
            }
            loadMoreModule.loadMoreComplete()
        }
        vm.loadDefeat.observe(this) {
            if (it == true) {
                // pageIndex never drops below 1, so a failed first load still counts as page 1,
                // and the next result clears listData.
                if (pageIndex > 1) pageIndex--
                parkingLockAdapter.loadMoreModule.loadMoreComplete()
            }
        }
        // Copies the reported total into vm.total, which the list observer compares against.
        vm.dataTotal.observe(this) { total ->
            total?.let {
                vm.total = total
            }
        }
        // Each load-more request asks for the next page. A failed request stops the loading
        // indicator and rolls pageIndex back, so the next load-more asks for the same page.
        parkingLockAdapter.loadMoreModule.setOnLoadMoreListener {
            pageIndex += 1
            vm.loadListData(pageIndex)
        }
        // A null detail is ignored. Otherwise the tabs are rebuilt and pageIndex is reset to 1
        // before the request, so the arriving page replaces the old list instead of being appended
        // to it.
        vm.parkingLotDetailLiveData.observe(this) {
            it?.let {
                parkingLotDetails = it
                setDeviceStateData(it)
                findViewById<RecyclerView>(R.id.rcv_device_list).visibility = View.VISIBLE
                //加载设备列表
                pageIndex = 1
                vm.loadListData(pageIndex)


                findViewById<TextView>(R.id.tv_parking_lot_name).text = it.parkingName
                findViewById<TextView>(R.id.tv_parking_lot_address).text =
                    it.detailedAddress
                findViewById<TextView>(R.id.tv_lot_total).text =
                    Html.fromHtml(
                        String.format(
                            mFormatText,
                            it.totalNum,
                            getString(R.string.work_parking_space_total)
                        ), FROM_HTML_MODE_LEGACY
                    )
                findViewById<TextView>(R.id.tv_lot_idle).text =
                    Html.fromHtml(
                        String.format(mFormatText, it.freeNum, getString(R.string.device_empty)),
                        FROM_HTML_MODE_LEGACY
                    )
                findViewById<TextView>(R.id.tv_lot_working).text =
                    Html.fromHtml(
                        String.format(mFormatText, it.occupyNum, getString(R.string.device_full)),
                        FROM_HTML_MODE_LEGACY
                    )

                // The illegal-parking and evasion badges are shown only for non-zero counts.
                if (it.illegalNum != 0) {
                    findViewById<TextView>(R.id.tv_stop_violation_statistics_num).text = it.illegalNum.toString()
                    findViewById<TextView>(R.id.tv_stop_violation_statistics_num).visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_stop_violation_statistics_num).visibility=View.GONE
                }
                if (it.fleeNum !=0){
                    findViewById<TextView>(R.id.tv_evasion_statistics_num).text=it.fleeNum.toString()
                    findViewById<TextView>(R.id.tv_evasion_statistics_num).visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_evasion_statistics_num).visibility=View.GONE
                }

                // Only the first URL is shown; with no URLs, the image is left unchanged.
                it.urlList.firstOrNull()?.let { imageUrl ->
                    Glide.with(this).load(imageUrl).centerCrop()
                        .into(findViewById<RoundedImageView>(R.id.iv_parking_pic))
                }
            }
        }
        // The lookup result is read for a "deviceId" member. If it is present, that device's
        // detail opens; if it is absent, an error toast is shown.
        vm.qrCodeLiveData.observe(this) {
            it?.let {
                val deviceId = it["deviceId"]?.asString
                if (deviceId != null) {
                    val intent = Intent(this, ParkingLockDetailV2Activity::class.java)
                    intent.putExtra("ParkingLotName", parkingLot.parkingName)
                    intent.putExtra("id", deviceId)
                    startActivity(intent)
                } else {
                    playToast(R.string.work_qrcode_error)
                }
            }
        }
    }

    /**初始化数据*/
    private fun setDeviceStateData(parkingLotDetailEntity: ParkingLotDetailEntity) {
        // Builds tabs with state codes 1 to 6, which must match the cases in filterData. The All
        // tab carries a count of 0; the others carry counts from the lot detail.
        val deviceList = arrayListOf(
            DeviceStateEntity(getString(R.string.work_all), 1, 0),
            DeviceStateEntity(
                getString(R.string.work_car_not_record),
                2,
                parkingLotDetailEntity.notEnteringNum
            ),
            DeviceStateEntity(
                getString(R.string.work_low_power),
                3,
                parkingLotDetailEntity.lowPowerNum
            ),
            DeviceStateEntity(
                getString(R.string.device_offline),
                4,
                parkingLotDetailEntity.offLineNum
            ),
            DeviceStateEntity(
                getString(R.string.device_exception),
                5,
                parkingLotDetailEntity.malfunctionNum
            ),
            DeviceStateEntity(
                getString(R.string.device_wait_check),
                6,
                parkingLotDetailEntity.abnormalNum
            )
        )
        mStateAdapter.setNewInstance(deviceList)
    }

    /**
     * Registered when the field is initialized, so it exists before the scan button can launch it.
     */
    private val qrcodeLockLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                Log.i("ScanLog", "Activity.RESULT_OK")
                val data = it.data ?: return@registerForActivityResult
                val qrcode = data.getStringExtra("QRCodeText")
                qrcode?.let { result ->
                    Log.i("ScanLog", "qrcod == $qrcode")
                    //扫描设备二维码数据
                    if (result.contains("?code=")) {
                        // Takes the text after "?code=", whose length is 6. For example,
                        // "abc?code=XY9" has the marker at index 3, so the code starts at index 9
                        // and the result is "XY9".
                        val newCode =
                            result.substring(result.indexOf("?code=") + 6, result.length)
                        // Looks the code up within this lot; the result arrives through
                        // qrCodeLiveData.
                        vm.funFindDevice(parkingLot.id, newCode)
                    } else {
                        playToast(R.string.work_qrcode_error)
                    }
                }
            }
        }

    private fun launcherDeviceEntering() {
        val intent = Intent(this, DeviceEnterActivity::class.java)
        // The entry screen receives this lot's id.
        intent.putExtra("ParkingLotId", parkingLot.id)
        startActivity(intent)
    }
}
