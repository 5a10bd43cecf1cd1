/*
 * Shows one device's position on an AMap map. Latitude and longitude come from intent extras; a
 * default marker is placed on that point and the camera moves there at zoom 16. The activity
 * forwards its create, resume, pause, save-state and destroy callbacks to the MapView, looking it
 * up by id each time. When the map finishes loading, a second marker with a positioning icon is
 * pinned to the screen pixel of the camera target.
 */
package com.velnotro.parking.iot.lib.ui.work

import android.net.wifi.WifiManager
import android.os.Bundle
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.Circle
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.BaseViewModel
import com.velnotro.parking.iot.lib.R

class DeviceLocationActivity : BaseActivity<BaseViewModel>(), AMap.OnMapLoadedListener,
    AMap.OnCameraChangeListener {

    private var mcircle: Circle? = null
    private lateinit var aMap: AMap

    override fun getCenterLayoutId(): Int {
        return R.layout.activity_device_location
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mapView = findViewById<MapView>(R.id.map)
        // The MapView must get onCreate before its map is read, and init needs aMap to be set.
        mapView.onCreate(savedInstanceState)
        aMap = mapView.map
        init()
    }

    private var isLocationAction = false
    private var mlocation: LatLng? = null
    private var checkinpoint: LatLng? = null
    private var mWifiManager: WifiManager? = null

    private fun init() {
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapLoadedListener(this)
        isLocationAction = true
        // Missing extras default to 0.0, so without them the marker and camera go to latitude 0,
        // longitude 0.
        val latitude = intent.getDoubleExtra("latitude",0.0)
        val longitude = intent.getDoubleExtra("longitude",0.0)
        mlocation = LatLng(latitude, longitude)
        checkinpoint = mlocation
        val option = MarkerOptions().position(mlocation).icon(
            BitmapDescriptorFactory.defaultMarker(240.0f)
        )
        // Added before the camera moves, so the device marker is already in place when the view
        // centres on the same point.
        aMap.addMarker(option)

        // 将地图移动到定位点
        aMap.moveCamera(
            CameraUpdateFactory.newLatLngZoom(mlocation, 16f)
        )
    }

    override fun initUi() {
        showBack()
        showTitle(getString(R.string.work_device_enter))
    }

    override fun initLiveData() {


    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition?) {
    }

    /**
     * Each onMapLoaded call adds a new marker and overwrites this reference.
     */
    private var locationMarker: Marker? = null

    private fun addMarkerInScreenCenter() {
        // After init's moveCamera the target is the device point, so this marker lands on the
        // device marker's spot. Placing it by pixels keeps it at that screen point, and the centre
        // anchor centres the icon on it.
        val latLng = aMap.cameraPosition.target
        val screenPosition = aMap.projection.toScreenLocation(latLng)
        locationMarker = aMap.addMarker(
            MarkerOptions().anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mine_map_positioning_me))
        )
        locationMarker?.setPositionByPixels(screenPosition.x, screenPosition.y)
    }

    /**
     * 获取默认定位参数设置
     *
     * @return LocationClientOption
     */
    private fun getOption(): AMapLocationClientOption {
        val mOption = AMapLocationClientOption()
        mOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为高精度模式
        mOption.setHttpTimeOut(30000) //设置网络请求超时时间为30秒
        mOption.isNeedAddress = true //设置返回逆地理地址信息
        mOption.isLocationCacheEnable =
            false //设置不使用缓存定位
        mOption.isOnceLocation = true //设置单次定位
        return mOption
    }

    override fun onResume() {
        super.onResume()
        // Each lifecycle method finds the MapView again by id instead of keeping it in a field.
        val mapView = findViewById<MapView>(R.id.map)
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        val mapView = findViewById<MapView>(R.id.map)
        mapView.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val mapView = findViewById<MapView>(R.id.map)
        mapView.onSaveInstanceState(outState)
    }

    private var mlocationClient: AMapLocationClient? = null
    override fun onDestroy() {
        super.onDestroy()
        val mapView = findViewById<MapView>(R.id.map)
        mapView.onDestroy()
    }

    /**
     * Runs once the map is ready, so the projection returns real screen coordinates for the centre
     * marker.
     */
    override fun onMapLoaded() {
        addMarkerInScreenCenter()
    }
}
