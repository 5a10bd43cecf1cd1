/*
 * Sets up process-wide state when the app starts: it publishes itself in a static field, registers
 * an activity lifecycle listener, and initialises the router and BLE device manager before calling
 * the overridable initCloud hook.
 */
package com.velnotro.parking.base

import android.app.Application
import com.soldaren.blelib.BleDeviceManager
import com.velnotro.parking.base.lifecycle.ActivityLifecycleCallback
import com.velnotro.parking.base.lifecycle.ActivityLifecycleListener
import com.velnotro.parking.base.utils.RouterRuler

open class BaseApplication : Application() {

    companion object {
        /**
         * Assigned in onCreate, so reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var baseApp: BaseApplication
    }

    val lifecycleListener = ActivityLifecycleListener(ActivityLifecycleCallback())

    override fun onCreate() {
        super.onCreate()
        baseApp = this
        registerActivityLifecycleCallbacks(lifecycleListener)
        RouterRuler.getInstance().init(this,true)
        BleDeviceManager.getInstance().init(this)
        // Runs last, so subclass overrides can rely on the router and BLE manager already being
        // initialised.
        initCloud()
    }

    open fun initCloud(){}

    open fun releaseCloud(){}

}
