/*
 * Shows a patrol map on which a worker signs in and out of work inside parking-lot areas and,
 * while signed in, uploads their track. initData sets up the map and the location client, then
 * asks for location permissions. The permission callback starts five-second location updates.
 * onResume asks the view model for the sign status and the parking lots; the observers draw each
 * lot as a polygon with a marker and keep the polygons by lot id. Each successful fix is stored
 * for checkIn and checkOut, which test it against those polygons. The shared flags isSignIned,
 * workId and lastUploadLocationTime decide whether and how often a track point is uploaded.
 */
package com.velnotro.parking.iot.lib.ui.sign

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polygon
import com.amap.api.maps.model.PolygonOptions
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velnotro.parking.base.BaseShareVMFragment
import com.velnotro.parking.base.entity.DialogCommonEntity
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.base.utils.DialogUtil
import com.velnotro.parking.base.utils.PermissionsManager
import com.velnotro.parking.httplib.entity.ParkingLotEntity
import com.velnotro.parking.httplib.entity.WorkTrackEntity
import com.velnotro.parking.iot.lib.R
import com.velnotro.parking.iot.lib.vm.SignInVM
import kotlinx.android.synthetic.main.fragment_signin.*

/**
 * 巡逻
 */
class SignInFragment: BaseShareVMFragment<SignInVM>(), AMap.OnCameraChangeListener,
    AMap.OnMapLoadedListener,AMapLocationListener, PoiSearch.OnPoiSearchListener{

    override fun getLayoutId(): Int {
        return R.layout.fragment_signin
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The map view gets its saved state through onCreate here, before the base call, so the
        // view is created before its map is used.
        map.onCreate(savedInstanceState)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun initUi() {
    }

    private lateinit var aMap: AMap
    override fun initData() {
        // aMap is lateinit, so this must run before any observer, click or location callback
        // touches it.
        aMap = map.map
        aMap.uiSettings.isZoomControlsEnabled = false  //隐藏缩放按钮
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapLoadedListener(this)
        aMap.isMyLocationEnabled = true
        // The on-map location dot refreshes every 60000 ms (60 s). This is separate from the 5000
        // ms interval the location client uses in getOption.
        aMap.myLocationStyle = MyLocationStyle().interval(60000).myLocationType(2)
        //marker 点击事件回调
        aMap.setOnMarkerClickListener {
            playToast(it.title)
            true
        }
        // The client is created before permissions are requested, so it already exists when the
        // permission callback calls startLocation.
        initLocation()
        Log.i("PermissionsLog", "requestPermissions")
        permissionsManager = PermissionsManager(this)
        // From Android 10 on, background location is a separate permission, so it is added to the
        // request only there. Request code 1 is the value the callback checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsManager?.requestPermissions(
                1,
                requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )
        } else {
            permissionsManager?.requestPermissions(
                1,
                requestPermissionCallBack,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    override fun initListener() {
        iv_location.setOnClickListener(this)
        iv_sign.setOnClickListener(this)
    }

    override fun initLiveData() {
        // A sign-in reply carries the work id, which later track uploads are tagged with. A null
        // reply changes nothing.
        vm.signInResultLiveData.observe(this) {
            if (it != null) {
                val id = it["id"].asString
                workId = id
                iv_sign.setImageResource(R.drawable.ic_sign_out)
                isSignIned = true
                playToast(R.string.work_sign_in_success)
            }
        }
        vm.signStatusLiveData.observe(this){
            if (it != null) {
                // A signStatus of 1 means signed in, and any other value means signed out. The id
                // is read only when signed in, so otherwise workId keeps its old value.
                val sign = it["signStatus"].asInt == 1
                isSignIned = sign
                if (isSignIned){
                    workId = it["id"].asString
                }
                if (isSignIned) {
                    iv_sign.setImageResource(R.drawable.ic_sign_out)
                } else {
                    iv_sign.setImageResource(R.drawable.ic_sign_in)
                }
            }
        }
        vm.signOutResultLiveData.observe(this){
            if (it != null) {
                iv_sign.setImageResource(R.drawable.ic_sign_in)
                isSignIned = false
                playToast(R.string.work_sign_out_success)
            }
        }
        // The whole map is cleared, markers included, and so is the polygon table before
        // redrawing, so repeated loads from onResume don't stack shapes. A lot with a null
        // coordinate gets neither a polygon nor a marker. An empty list clears the map and leaves
        // getParkingLotSta unchanged, and a null list sets it back to STATE_NOT_GET.
        vm.parkingLotLivaData.observe(this) {
            it?.let {it1 ->
                aMap.clear()
                parkingLockCircles.clear()
                for (item in it1) {
                    getParkingLotSta = STATE_FINISH
                    item.coordinate?.let {coordinate ->
                        val type = object : TypeToken<List<ParkingLotEntity.Position>>() {}.type
                        // The coordinate string is JSON for a list of Position. Each entry becomes
                        // one polygon vertex, kept in list order.
                        val coordinates: List<ParkingLotEntity.Position> = Gson().fromJson(coordinate, type)
                        val locations = ArrayList<LatLng>()
                        for (position in coordinates) {
                            locations.add(LatLng(position.lat, position.lng))
                        }
                        val polygonOptions = PolygonOptions()
                        polygonOptions.addAll(locations)
                        polygonOptions.strokeWidth(5f)
                            .strokeWidth(DensityUtil.dip2fpx(requireContext(),2f))
                            .strokeColor(ContextCompat.getColor(requireContext(), R.color.color_fail))
                            .fillColor(ContextCompat.getColor(requireContext(), R.color.color_area))
                        val parkArea = aMap.addPolygon(polygonOptions)
                        val parkIcon = BitmapFactory.decodeResource(resources, R.drawable.sign_park_icon)
                        val markerOptions = MarkerOptions()
                            .position(LatLng(item.parkingLatitude, item.parkingLongitude))
                            .title(item.parkingName)
                            .icon(BitmapDescriptorFactory.fromBitmap(parkIcon))
                        aMap.addMarker(markerOptions)
                        // Keyed by lot id; a repeated id replaces the earlier polygon in the
                        // table, though both stay drawn on the map.
                        parkingLockCircles[item.id] = parkArea
                    }
                }
            }
            if (it == null) {
                getParkingLotSta = STATE_NOT_GET
            }
        }
    }

    override fun onCameraChange(cameraPosition: CameraPosition) {
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
    }

    override fun onMapLoaded() {
    }


    private var mlocationClient: AMapLocationClient? = null

    private fun initLocation(){
        // The application context is used, so the client does not hold on to the fragment's
        // context.
        mlocationClient = AMapLocationClient(requireContext().applicationContext)
        //设置定位回调监听
        mlocationClient?.setLocationListener(this)
        //设置开启定位服务(多进程定位)时的通知栏样式
        mlocationClient?.enableBackgroundLocation(1236, buildNotification())
    }

    // Builds the notification shown while background location runs. From Android O on, it must use
    // a channel, so a channel whose id is the package name is created first.
    private fun buildNotification(): Notification? {
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = requireContext().applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            }
            var channelId = requireContext().packageName
            // The channel is created once per fragment instance. Creating it again with the same
            // id would only update the existing channel.
            if (!isCreateChannel) {
                // 创建一个NotificationChannel
                val notificationChannel = NotificationChannel(
                    channelId,
                    NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT
                )
                // 设置Notification Channel的属性
                notificationChannel.enableLights(true)
                //设置提示灯颜色
                notificationChannel.lightColor = Color.BLUE
                // 设置是否应在角标上显示此频道的通知
                notificationChannel.setShowBadge(true)
                channelId = notificationChannel.id
                // 添加频道
                notificationManager!!.createNotificationChannel(notificationChannel)
                isCreateChannel = true
            }
            // 实例化构造器
            builder = Notification.Builder(requireContext().applicationContext, channelId)
        } else {
            //实例化一个普通构造器
            builder = Notification.Builder(requireContext().applicationContext)
        }
        // 设置icon、标题和正文
        builder.setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher_round))
            .setSmallIcon(R.drawable.small_icon)
            .setContentTitle(this.getString(R.string.app_name_ny))
            .setContentText(this.getString(R.string.running_on_background))
            .setWhen(System.currentTimeMillis())
        return builder.build()
    }

    // Kept only in memory, so a new fragment instance creates the channel again.
    var isCreateChannel = false
    private var notificationManager : NotificationManager? = null
    private val NOTIFICATION_CHANNEL_NAME = "BackgroundLocation"
    // Holds the last successful fix and stays null until the first one arrives. checkIn, checkOut
    // and the locate button all depend on it.
    private var mlocation : LatLng? = null
    private var checkinpoint : LatLng? = null
    private var isLocationAction = false

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v) {
            iv_location -> {
                // Does nothing before the first fix; otherwise it centres the map on the fix at
                // zoom 16.
                mlocation?.let { aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(it,16f)) }
            }
            iv_sign -> {
                if (isSignIned) {
                    checkOut()
                } else {
                    checkIn()
                }
            }
        }
    }

    // Signs in at the first lot polygon, in HashMap order, that contains the current position, and
    // `return` leaves checkIn at once. If no polygon contains it, a fail toast is shown; with no
    // fix at all, a no-location toast. For example, a fix inside the polygon stored under id "A"
    // calls vm.signIn("A", track), where track is built from the same fix.
    private fun checkIn(){
        mlocation?.let { position ->
            parkingLockCircles.forEach {
                if (it.value.contains(position)) {
                    aMapLocation?.let {aMapLocation ->
                        val track = WorkTrackEntity.TrackListBean(
                            aMapLocation.longitude,
                            aMapLocation.latitude,
                            aMapLocation.address,
                            aMapLocation.speed,
                            aMapLocation.bearing,
                            aMapLocation.time
                        )
                        vm.signIn(it.key,track)
                    }
                    return
                }
            }
            playToast(R.string.work_sign_in_fail)
        } ?:run{
            playToast(R.string.no_location_tips)
        }
    }

    // Stays empty until a sign-in or sign-status reply supplies an id. Track uploads are sent with
    // whatever value it holds.
    private var workId = ""
    // Uses the same containment test as checkIn, so signing out also needs the worker inside some
    // lot area, not necessarily the one signed in at.
    private fun checkOut(){
        mlocation?.let { position ->
            parkingLockCircles.forEach {
                if (it.value.contains(position)) {
                    aMapLocation?.let {aMapLocation ->
                        val track = WorkTrackEntity.TrackListBean(
                            aMapLocation.longitude,
                            aMapLocation.latitude,
                            aMapLocation.address,
                            aMapLocation.speed,
                            aMapLocation.bearing,
                            aMapLocation.time
                        )
                        vm.signOut(it.key,track)
                    }
                    return
                }
            }
            playToast(R.string.work_sign_out_fail)
        } ?:run{
            playToast(R.string.no_location_tips)
        }
    }


    // Both branches start location only for request code 1, the code used in initData.
    private val requestPermissionCallBack = object : PermissionsManager.RequestPermissionCallBack{
        override fun onPermissionsSuccess(requestCode: Int) {
            Log.i("PermissionsLog", "onPermissionsSuccess $requestCode")
            if (requestCode == 1){
                startLocation()
            }
        }

        override fun onPermissionsFailure(requestCode: Int, failPermission: MutableList<String>?) {
            Log.i("PermissionsLog", "onPermissionsFailure "+failPermission?.size)
            // When background location is the only permission refused, foreground location still
            // works. Updates are started anyway, and a dialog offers to open the app's settings.
            // Any other refusal only shows a toast, and location is never started.
            if (failPermission?.size == 1 && failPermission[0] == Manifest.permission.ACCESS_BACKGROUND_LOCATION){
                startLocation()
                DialogUtil.showCommonTipDialog(requireContext(), DialogCommonEntity().apply {
                    title = getString(com.velnotro.parking.reslib.R.string.common_tips)
                    msg = getString(R.string.no_background_location_permission_tips)
                    leftBtnText = getString(R.string.cancel)
                    rightBtnText = getString(R.string.go_setting)
                    rightClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                        val i = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        // A "package:" URI makes the settings screen open on this app's own
                        // details page.
                        val uri = Uri.parse("package:" + requireContext().packageName)
                        i.data = uri
                        startActivity(i)
                    }
                    leftClick = View.OnClickListener {
                        DialogUtil.dismissDialog()
                    }
                })
            }else{
                playToast(R.string.no_location_permission_tips)
            }
        }
    }

    // The options must be set before startLocation. A fresh option object is built on every call.
    fun startLocation(){
        mlocationClient?.setLocationOption(getOption())
        mlocationClient?.startLocation()
    }

    private fun getOption(): AMapLocationClientOption? {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors//仅设备定位模式
        mOption.httpTimeOut = 30000//设置网络请求超时时间
        //设置是否返回地址信息
        mOption.isNeedAddress = true
        // With the cache off and continuous mode on, a new fix arrives every interval.
        // onLocationChanged then limits uploads to one per 30 s.
        mOption.isLocationCacheEnable = false
        mOption.isOnceLocation = false

        mOption.interval = 5000//设置定位间隔
        return mOption
    }

    // Sign status and lots are fetched again each time the screen resumes, so the icon and
    // polygons follow the server.
    override fun onResume() {
        super.onResume()
        Log.i("SignInLog", "onResume")
        map.onResume()
        vm.getSignStatus()
        vm.getParkingLot()
        // A stored upload time later than now means the clock moved back. For example, with last =
        // 1,000,000 and now = 400,000 the difference is -600,000 and would block uploads, so it is
        // reset to 0.
        if (lastUploadLocationTime > System.currentTimeMillis()){
            lastUploadLocationTime = 0L
        }

    }

    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    // The location client is released together with the map, so location updates and their
    // notification do not outlive the view.
    override fun onDestroyView() {
        map.onDestroy()
        mlocationClient?.onDestroy()
        super.onDestroyView()
    }
    private val STATE_NOT_GET = 0
    private val STATE_GETTING = 1
    private val STATE_FINISH = 2
    private var getParkingLotSta = STATE_NOT_GET
    // Maps each lot id to its drawn polygon. It is rebuilt on every lot load and read by checkIn
    // and checkOut.
    private var parkingLockCircles = HashMap<String, Polygon>()
    private var aMapLocation: AMapLocation? = null
    // Set by the three sign observers; it decides whether the sign button signs out or in, and
    // whether fixes are uploaded.
    private var isSignIned = false
    // errorCode 0 means success. Every successful fix recentres the camera at zoom 16, which
    // overrides any panning by the user.
    override fun onLocationChanged(location: AMapLocation?) {
        if (location != null && location.errorCode == 0) {
            //定位成功
            Log.e("LocationLog", "定位成功 $location")
            Log.e("LocationLog", "定位成功 ${location.speed}  ${location.bearing} ${location.time}")
            aMapLocation = location
            tv_location.text = location.poiName
            mlocation = LatLng(location.latitude,location.longitude)
            aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mlocation,16f))
            checkinpoint = mlocation
            isLocationAction = true
            // Uploads only while signed in and more than 30000 ms after the last upload. With
            // fixes every 5 s, uploads at t=0 s and then at 35 s, because 30000 is not greater
            // than 30000. Starting from 0, the first fix after sign-in uploads at once.
            if (isSignIned && System.currentTimeMillis() - lastUploadLocationTime > 30000){
                Log.e("LocationLog", "上传定位")
                // The timestamp is set before the upload is sent, so the next 30 s window starts
                // even if this upload fails.
                lastUploadLocationTime = System.currentTimeMillis()
                val track = WorkTrackEntity.TrackListBean(
                    location.longitude,
                    location.latitude,
                    location.address,
                    location.speed,
                    location.bearing,
                    location.time
                )
                vm.trackUpload(workId,track)
            }else{
                Log.e("LocationLog", "没超过30s")
            }

        } else {
            //定位失败
            Log.e("LocationLog", "定位失败,${location?.errorCode}: ${location?.errorInfo}")
            // Error code 12 gets the same no-permission toast that the permission callback uses.
            if (location?.errorCode == 12){
                playToast(R.string.no_location_permission_tips)
            }
        }
    }
    // Kept only in memory per fragment instance; a new instance starts at 0 and uploads on its
    // first signed-in fix.
    private var lastUploadLocationTime = 0L
    override fun onPoiItemSearched(result: PoiItem?, p1: Int) {
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
    }

}
