/*
 * Detects a shake from accelerometer readings and notifies one listener, firing at most once per
 * start. onStart registers this helper with the sensor service. Each reading that arrives more
 * than 100 ms after the last accepted one is compared with the previous accepted reading. A large
 * enough change calls onShake and then onStop, so the caller must call onStart again to detect
 * another shake.
 */
package com.velnotro.parking.base.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import kotlin.math.sqrt

/**
 * 功能：摇晃传感器辅助
 */
class ShakeHelper(context: Context) : SensorEventListener {
    /**
     * 传感器管理类
     */
    private val mSensorManager: SensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager

    /**
     * 系统传感
     */
    private val mSensor: Sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)

    /**
     * 触发摇晃的速度
     */
    private val mSpeed = 3000

    /**
     * 记录上一次采样的时间
     */
    private var mLastTime: Long = 0

    /**
     * 更新间隔（毫秒）
     */
    private val mInterval = 100

    /**
     * 上一次X轴坐标
     */
    private var mLastX = 0f

    /**
     * 上一次Y轴坐标
     */
    private var mLastY = 0f

    /**
     * 上一次Z轴坐标
     */
    private var mLastZ = 0f

    /**
     * 监听器
     */
    private var mOnShakeHelperListener: OnShakeHelperListener? = null

    /**
     * Guards registration so that repeated onStart or onStop calls register or unregister the
     * listener at most once.
     */
    private var isStart = false


    /**
     * 开始
     */
    fun onStart() {
        if (!isStart) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_GAME)
        }
        isStart = true
    }

    /**
     * 暂停
     */
    fun onStop() {
        if (isStart) {
            mSensorManager.unregisterListener(this)
        }
        // Resetting the time and axes means the first reading after a restart passes the interval
        // check at once and is compared against zeros.
        mLastTime = 0
        mLastX = 0f
        mLastY = 0f
        mLastZ = 0f
        isStart = false
    }

    override fun onSensorChanged(event: SensorEvent) {
        val currentTime = System.currentTimeMillis()
        // mLastTime starts at 0, so the first reading always passes. Later readings within 100 ms
        // are dropped without updating the stored axes.
        if (currentTime - mLastTime > mInterval) {
            mLastTime = currentTime
            val x = event.values[0]
            val y = event.values[1]
            val z = event.values[2]
            val deltaX = x - mLastX
            val deltaY = y - mLastY
            val deltaZ = z - mLastZ
            mLastX = x
            mLastY = y
            mLastZ = z
            // The change magnitude is divided by 100 and multiplied by 10000, which gives 100
            // times the magnitude. A jump of (30, 0, 0) gives sqrt(900) = 30, so the speed is
            // 3000, exactly the threshold.
            val speed = sqrt(
                (deltaX * deltaX +
                        deltaY * deltaY).toDouble() +
                        deltaZ * deltaZ
            ) / mInterval * 10000

            // The listener runs before onStop, so a call to onStart from inside onShake is undone
            // by the onStop that follows.
            if (speed >= mSpeed) {
                mOnShakeHelperListener?.onShake()
                onStop()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    fun setOnShakeHelperListener(listener: OnShakeHelperListener) {
        mOnShakeHelperListener = listener
    }

    /**
     * 监听器
     *
     */
    interface OnShakeHelperListener {
        fun onShake()
    }
}
