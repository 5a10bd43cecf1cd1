/*
 * A process-wide singleton wrapping one SharedPreferences file. init must run before any getter or
 * setter; otherwise the lateinit field throws UninitializedPropertyAccessException. Only the
 * language has a setter, and the four URL getters return null until some other code stores a
 * value.
 */
package com.velnotro.parking.httplib.utils

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import com.velnotro.parking.httplib.constant.TSConstant

/**
 * SDK preferences (file "com.tsmart.core"): language and host overrides.
 */
class SPHelper private constructor() {
    companion object {
        /**
         * Created once, on first access, with synchronized lazy initialization.
         */
        val instance: SPHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { SPHelper() }
    }

    /**
     * Set only by init. Calling init again swaps in a fresh handle to the same file.
     */
    private lateinit var sp: SharedPreferences

    fun init(application: Application) {
        sp = application.getSharedPreferences("com.tsmart.core", Context.MODE_PRIVATE)
    }

    /**
     * The elvis operator satisfies Kotlin's nullable return from getString, so callers always get
     * a non-null value.
     */
    fun getLanguage(default: String): String = sp.getString(TSConstant.SP_LANGUAGE, default) ?: default

    fun setLanguage(language: String) {
        // apply persists asynchronously, but the in-memory value is readable at once.
        sp.edit().putString(TSConstant.SP_LANGUAGE, language).apply()
    }

    /**
     * Null means no override is stored.
     */
    fun getDomainUrl(): String? = sp.getString(TSConstant.SP_URL_DOMAIN, null)

    fun getUserUrl(): String? = sp.getString(TSConstant.SP_URL_USER, null)

    fun getDeviceUrl(): String? = sp.getString(TSConstant.SP_URL_DEVICE, null)

    fun getMqttUrl(): String? = sp.getString(TSConstant.SP_URL_MQTT, null)
}
