/*
 * Shows one work record's travel route on an AMap map and replays it with a moving marker. The
 * record arrives as a Parcelable intent extra, and its id is passed to the view model. The view
 * model's LiveData delivers the raw track points. Those points go to LBSTraceClient for
 * correction. Either the corrected points (onFinished) or, if the request fails, the raw points
 * (onRequestFailed) are drawn as a polyline with start and end markers. The same callback sets
 * totalDistance and the seek bar maximum. The play button later reads the stored polylineOptions,
 * and the marker's remaining distance drives the seek bar until progress reaches totalDistance.
 */
package com.velnotro.parking.userlib.ui.mine

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.maps.utils.SpatialRelationUtil
import com.amap.api.maps.utils.overlay.SmoothMoveMarker
import com.amap.api.trace.LBSTraceClient
import com.amap.api.trace.TraceListener
import com.amap.api.trace.TraceLocation
import com.velnotro.parking.base.BaseActivity
import com.velnotro.parking.base.utils.BaseUtil
import com.velnotro.parking.base.utils.DensityUtil
import com.velnotro.parking.httplib.entity.WorkRecordEntity
import com.velnotro.parking.userlib.R
import com.velnotro.parking.userlib.vm.mine.TravelTrajectoryVM
import kotlinx.android.synthetic.main.activity_travel_trajectory.*
import java.math.BigDecimal

class TravelTrajectoryActivity : BaseActivity<TravelTrajectoryVM>(), AMap.OnCameraChangeListener,
    AMap.OnMapLoadedListener {

    /**
     * Taken from the MapView in initUi, so any use before initUi throws.
     */
    lateinit var aMap: AMap
    /**
     * True while a replay is running; it blocks a second start and is cleared only when the seek
     * bar reaches totalDistance.
     */
    private var isMoving = false
    /**
     * Holds the latest replay marker so onDestroy can release it.
     */
    private var smoothMarker: SmoothMoveMarker? = null
    /**
     * Stays null until a trace callback draws the route, so the play button does nothing before
     * then; each callback replaces it with a new instance.
     */
    var polylineOptions: PolylineOptions? = null
    /**
     * Route length in whole metres; it is both the seek bar maximum and the value replay progress
     * is measured against.
     */
    var totalDistance = 0
    /**
     * Must be set by initData before initUi reads its dates, times and counts.
     */
    private lateinit var workRecord: WorkRecordEntity
    override fun getCenterLayoutId(): Int {
        return R.layout.activity_travel_trajectory
    }

    override fun initData() {
        super.initData()
        // The non-null assertion makes a missing "WorkRecord" extra throw at once.
        workRecord = intent.getParcelableExtra("WorkRecord")!!
        vm.getTravelTrajectory(workRecord.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The MapView has to receive each Activity lifecycle call; this one creates it with the
        // saved state.
        map.onCreate(savedInstanceState)
    }

    override fun initUi() {
        showTitle(getString(R.string.user_travel_trajectory))
        showLeft(R.drawable.login_back_icon_black)

        aMap = map.map
        //隐藏缩放按钮
        aMap.uiSettings.isZoomControlsEnabled = false
        aMap.setOnCameraChangeListener(this)
        aMap.setOnMapLoadedListener(this)
        // Reformats the sign date, e.g. "2023-05-01" in "yyyy-MM-dd" becomes "2023/05/01".
        val date =
            BaseUtil.fromatChange(workRecord.signDate, "yyyy/MM/dd", "yyyy-MM-dd")
        val startTime = BaseUtil.fromatChange(
            workRecord.signInTime,
            "HH:mm",
            "yyyy-MM-dd HH:mm:ss"
        )
        // If there is no sign-out time yet, the end time shows "--".
        val endTime = if (workRecord.signOutTime == null) "--" else BaseUtil.fromatChange(
            workRecord.signOutTime,
            "HH:mm",
            "yyyy-MM-dd HH:mm:ss"
        )

        tv_time.text =
            date + " " + startTime + " - " + endTime
        // Divides workDuration by 60 and rounds half up to one decimal, e.g. 135 becomes 2.25,
        // shown as "2.3"; a null value shows "--".
        tv_work_duration.text =
            if (workRecord.workDuration == null) "--" else ((BigDecimal(workRecord.workDuration.toDouble() / 60).setScale(
                1, BigDecimal.ROUND_HALF_UP
            )).toString())
        tv_alarm_times.text = workRecord.warningCount
        btn_play.setOnClickListener(this)
        // Disabled so the user cannot drag it; only the replay listener moves the progress.
        sb_progress.isEnabled = false
        sb_progress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                // setProgress clamps to max (totalDistance), so the end of a replay lands exactly
                // here, restores the play icon and allows another replay.
                if (progress == totalDistance) {
                    btn_play.setImageResource(R.drawable.mine_play_icon)
                    isMoving = false
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
    }

    override fun onClickView(v: View) {
        super.onClickView(v)
        when (v.id) {
            R.id.btn_play -> {
                // A press during a replay is ignored; the stop icon does not pause or cancel it.
                if (isMoving) {
                    return
                }
                // If no route has been drawn yet, or it has no points, nothing starts.
                polylineOptions?.let {
                    if (it.points.isNullOrEmpty()) {
                        return
                    }
                    //开启平滑移动
                    val marker =
                        SmoothMoveMarker(aMap)
                    // Each start creates a new marker and overwrites this reference.
                    smoothMarker = marker
                    //设置平滑移动的图标
                    marker.setDescriptor(
                        BitmapDescriptorFactory.defaultMarker(0F)
                    )
                    //轨迹起点
                    val lng = it.points[0]
                    //获取点的位置应当在轨迹上吸附点的位置
                    val pair = SpatialRelationUtil.calShortestDistancePoint(
                        it.points,
                        lng
                    )
                    //设置滑动的轨迹坐标点
                    marker.setPoints(
                        it.points.subList(
                            pair.first,
                            it.points.size
                        )
                    )
                    //设置平滑移动的总时间  单位：秒
                    marker.setTotalDuration(10)
                    //设置移动的监听事件  返回距终点的距离  单位：米
                    marker.setMoveListener {
                        // The listener receives the distance left to the end, in metres.
                        Log.i("MoveLog", "it == $it")
                        // Progress is the distance covered, e.g. total 1500 with 400 remaining
                        // gives 1100.
                        sb_progress.progress = totalDistance - it.toInt()
                        // At exactly zero remaining, the marker is released once it reaches the
                        // end.
                        if (it == 0.0) {
                            marker.destroy()
                        }
                    }
                    //开始移动
                    marker.startSmoothMove()
                    // The flag and icon are set after startSmoothMove, and onProgressChanged
                    // resets them when the route ends.
                    isMoving = true
                    btn_play.setImageResource(R.drawable.mine_stop_icon)
                }
            }
        }
    }

    override fun onCameraChange(p0: CameraPosition?) {

    }

    override fun onCameraChangeFinish(p0: CameraPosition?) {

    }

    override fun onResume() {
        super.onResume()
        // Forwards resume to the MapView, as required for it to render.
        map.onResume()
    }

    /**
     * Forwards pause to the MapView.
     */
    override fun onPause() {
        super.onPause()
        map.onPause()
    }

    /**
     * Lets the MapView store its own state in the bundle that onCreate later hands back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        map.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases any replay marker before the map is destroyed and drops the reference.
        smoothMarker?.destroy()
        smoothMarker = null
        map.onDestroy()
    }

    override fun initLiveData() {
        // Each emission adds markers and a polyline to the map without clearing earlier ones.
        vm.travelTrajectoryData.observe(this) { trajectoryEntity ->
            trajectoryEntity?.let {
                // Fewer than two points cannot form a route, so nothing is drawn and the play
                // button stays inactive.
                if (trajectoryEntity.trackList.size < 2) {
                    return@observe
                }
                val locations = mutableListOf<TraceLocation>()
                for (trackListBean in it.trackList) {
                    val lat = trackListBean.latitude
                    val lng = trackListBean.longitude
                    val speed = trackListBean.speed
                    val bearing = trackListBean.bearing
                    val time = trackListBean.time
                    // Points with a zero timestamp are left out of the correction request, but the
                    // failure path below still draws them from trackList.
                    if (time == 0L) {
                        continue
                    }
                    Log.i("TrackListBean", trackListBean.toString())
                    val traceLocation =
                        TraceLocation(lat, lng, speed, bearing, time)
                    locations.add(traceLocation)
                }
                // Sends the filtered points for correction; only one of the listener's onFinished
                // or onRequestFailed callbacks draws the route.
                val traceClient = LBSTraceClient.getInstance(this)
                Log.i("ProcessedTraceLog", "locations ${locations.size}")
                traceClient.queryProcessedTrace(
                    2,
                    locations, 1,
                    object : TraceListener {
                        // Fallback: the raw trackList is drawn as-is because no corrected points
                        // exist.
                        override fun onRequestFailed(error: Int, message: String?) {
                            Log.i("ProcessedTraceLog", "onRequestFailed $error $message")
                            // Adds the same points to locations a second time, but nothing reads
                            // locations after this.
                            for (trackListBean in it.trackList) {
                                val lat = trackListBean.latitude
                                val lng = trackListBean.longitude
                                val speed = trackListBean.speed
                                val bearing = trackListBean.bearing
                                val time = trackListBean.time
                                if (time == 0L) {
                                    continue
                                }
                                Log.i("TrackListBean", trackListBean.toString())
                                val traceLocation =
                                    TraceLocation(lat, lng, speed, bearing, time)
                                locations.add(traceLocation)
                            }
                            val boundsBuilder = LatLngBounds.Builder()
                            // Replaces any earlier route object, so a replay always uses the most
                            // recently drawn route.
                            polylineOptions = PolylineOptions()
                            polylineOptions?.run {
                                color(
                                    ContextCompat.getColor(
                                        this@TravelTrajectoryActivity,
                                        R.color.colorAccent
                                    )
                                )
                                width(DensityUtil.dip2fpx(this@TravelTrajectoryActivity, 4F))

                            }
                            // The first point gets the start icon and the last gets the
                            // destination icon; every point, including those with zero time,
                            // extends the bounds and the polyline.
                            it.trackList.forEachIndexed { index, trackListBean ->
                                if (index == 0) {
                                    val latLng =
                                        LatLng(
                                            trackListBean.latitude, trackListBean.longitude
                                        )
                                    val markerOptions: MarkerOptions =
                                        MarkerOptions().position(latLng).icon(
                                            BitmapDescriptorFactory.fromResource(R.drawable.mine_map_positioning_me)
                                        )
                                    aMap.addMarker(markerOptions)
                                } else if (index == it.trackList.size - 1) {
                                    val latLng =
                                        LatLng(
                                            trackListBean.latitude, trackListBean.longitude
                                        )
                                    val markerOptions: MarkerOptions =
                                        MarkerOptions().position(latLng).icon(
                                            BitmapDescriptorFactory.fromResource(R.drawable.mine_map_positioning_destination)
                                        )
                                    aMap.addMarker(markerOptions)
                                }
                                val latLng =
                                    LatLng(
                                        trackListBean.latitude, trackListBean.longitude
                                    )
                                boundsBuilder.include(latLng)
                                polylineOptions?.add(latLng)

                            }
                            aMap.addPolyline(polylineOptions) //添加轨迹折线图
                            // The camera fits the bounds of every drawn point, with a 30-pixel
                            // margin on each side.
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30)) //缩放至合适区域，30是对象的四周缩进量
                            var distance = 0.0
                            // Sums the straight-line distances between neighbouring points, e.g.
                            // segments of 100 m and 150 m give 250.0.
                            polylineOptions?.points?.run {
                                for (index in 0 until (polylineOptions!!.points.size - 1)) {
                                    distance += AMapUtils.calculateLineDistance(
                                        get(index), get(
                                            index + 1
                                        )
                                    )
                                }

                            }
                            // Truncated to whole metres, e.g. 250.9 becomes 250, so that it can
                            // serve as the seek bar max.
                            totalDistance = distance.toInt()
                            sb_progress.max = totalDistance
                            // Shows kilometres rounded half up to two decimals, e.g. 1234.0 m
                            // gives "1.23".
                            findViewById<TextView>(R.id.tv_trajectory_distance).text =
                                ((BigDecimal(distance / 1000).setScale(
                                    2, BigDecimal.ROUND_HALF_UP
                                )).toString())

                        }

                        // Success path: the service's corrected points and its reported distance
                        // replace the raw data.
                        override fun onFinished(
                            lineID: Int, pointList: MutableList<LatLng>?, distance: Int, waitingTime: Int
                        ) {
                            Log.i("ProcessedTraceLog", "onFinished $lineID $distance $waitingTime")
                            val boundsBuilder = LatLngBounds.Builder()
                            polylineOptions = PolylineOptions()
                            polylineOptions?.run {
                                color(
                                    ContextCompat.getColor(
                                        this@TravelTrajectoryActivity,
                                        R.color.colorAccent
                                    )
                                )
                                width(DensityUtil.dip2fpx(this@TravelTrajectoryActivity, 4F))

                            }
                            // If pointList is null, no markers or line points are added, but
                            // addPolyline and the bounds build still run.
                            pointList?.forEachIndexed { index, trackListBean ->
                                if (index == 0) {
                                    val latLng =
                                        LatLng(
                                            trackListBean.latitude, trackListBean.longitude
                                        )
                                    val markerOptions: MarkerOptions =
                                        MarkerOptions().position(latLng).icon(
                                            BitmapDescriptorFactory.fromResource(R.drawable.mine_map_positioning_me)
                                        )
                                    aMap.addMarker(markerOptions)
                                } else if (index == pointList.size - 1) {
                                    val latLng =
                                        LatLng(
                                            trackListBean.latitude, trackListBean.longitude
                                        )
                                    val markerOptions: MarkerOptions =
                                        MarkerOptions().position(latLng).icon(
                                            BitmapDescriptorFactory.fromResource(R.drawable.mine_map_positioning_destination)
                                        )
                                    aMap.addMarker(markerOptions)
                                }
                                val latLng =
                                    LatLng(
                                        trackListBean.latitude, trackListBean.longitude
                                    )
                                boundsBuilder.include(latLng)
                                polylineOptions?.add(latLng)

                            }
                            aMap.addPolyline(polylineOptions) //添加轨迹折线图
                            aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 30)) //缩放至合适区域，30是对象的四周缩进量
                            // Here the distance comes from the service rather than being summed
                            // locally, so it can differ from the drawn segments' length.
                            totalDistance = distance
                            sb_progress.max = totalDistance
                            findViewById<TextView>(R.id.tv_trajectory_distance).text =
                                ((BigDecimal(totalDistance.toDouble() / 1000).setScale(
                                    2, BigDecimal.ROUND_HALF_UP
                                )).toString())

                        }

                        // Intermediate progress is ignored; drawing waits for the final result.
                        override fun onTraceProcessing(
                            p0: Int, p1: Int, p2: MutableList<LatLng>?
                        ) {

                        }
                    })
            }
        }
    }

    override fun onMapLoaded() {

    }
}
