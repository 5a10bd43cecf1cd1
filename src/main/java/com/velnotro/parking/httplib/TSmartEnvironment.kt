/*
 * Holds the HTTP library's process-wide settings: the environment, the company and project ids
 * from the manifest, and the base hosts for domain, user, device and MQTT traffic. init must run
 * first. It reads the meta-data, then takes the hosts from a caller-given host (plus an optional
 * port) or from the chosen environment, then sets up SPHelper, TSmartLanguage and the HTTP manager
 * with the lazily built SSL context. Each host getter prefers a URL stored in SPHelper and
 * otherwise uses the one init chose. The Api accessors resolve the host on every call, so a stored
 * URL takes effect on the next request.
 */
package com.velnotro.parking.httplib

import android.app.Application
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.velnotro.parking.httplib.constant.Environment
import com.velnotro.parking.httplib.https.TSmartHttpManager
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.utils.SPHelper
import com.velnotro.parking.httplib.utils.SSLContextGenerator
import com.velnotro.parking.httplib.utils.TSLogger
import javax.net.ssl.SSLContext
import kotlin.LazyThreadSafetyMode

class TSmartEnvironment private constructor() {
    companion object {
        private const val DEFAULT_HOST: String = "https://default-api.example"

        /**
         * SYNCHRONIZED lazy creates exactly one instance on first access, even when several
         * threads ask at once.
         */
        val instance: TSmartEnvironment by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { TSmartEnvironment() }
    }

    /**
     * Stays RELEASE until init replaces it, and only this class can change it.
     */
    var environment: Environment = Environment.RELEASE
        private set

    private lateinit var domainHost : String
    private lateinit var userHost : String
    private lateinit var deviceHost : String
    private lateinit var mqttHost: String

    lateinit var projectId: String
        private set
    lateinit var companyId: String
        private set

    /**
     * Call this before any id, host or Api accessor, because those fields are lateinit and reading
     * them unset throws. If either meta-data id is missing, it throws IllegalArgumentException
     * before any host is chosen or any helper is initialized.
     */
    fun init(application: Application,environment: Environment,log: Boolean = false,
             host: String? = null, port: String?= null){
        this.environment = environment
        TSLogger.setLog(log)

        // A missing key, a null value or a failed package lookup makes loadMetaData return null,
        // and the elvis turns that into an exception.
        companyId = loadMetaData(application, "com.tsmart.companyId")
            ?: throw IllegalArgumentException("companyId cannot be empty.")
        projectId = loadMetaData(application, "com.tsmart.projectId")
            ?: throw IllegalArgumentException("projectId cannot be empty.")

        //必须以 http:// or https:// 开头
        if (!host.isNullOrEmpty()){
            //自定义host
            mqttHost = "mqtt-dev.example:8884"
            domainHost = host
            userHost =host
            deviceHost=host

            if (!port.isNullOrEmpty()){
                domainHost = "$domainHost:$port"
                userHost = "$userHost:$port"
                deviceHost = "$deviceHost:$port"
            }
        }else{
            when(environment){
                Environment.DEVELOP -> {
                    domainHost = "http://dev-app.example"
                    userHost = "http://dev-app.example"
                    deviceHost = "http://dev-app.example"
                    mqttHost = "mqtt-dev.example:8884"
                }
                Environment.TEST -> {
                    domainHost = "https://test-cloud.example/parking-lock-app"
                    userHost = "https://test-cloud.example/parking-lock-app"
                    deviceHost = "https://test-cloud.example/tsmart-device-api"
                    mqttHost = "test-cloud.example:9883"
                }
                Environment.RELEASE -> {
                    domainHost = "https://prod-app.example/parking-lock-app"
                    userHost = "https://prod-app.example/parking-lock-app"
                    deviceHost = "https://device-api.example/tsmart-device-api"
                    mqttHost = "mqtt.example:8883"
                }
                else -> {
                    domainHost = "https://prod-app.example/parking-lock-app"
                    userHost = "https://prod-app.example/parking-lock-app"
                    deviceHost = "https://device-api.example/tsmart-device-api"
                    mqttHost = "mqtt.example:8883"
                }
            }
        }
        // SPHelper has to be ready before any host getter runs, because each getter reads it
        // first.
        SPHelper.instance.init(application)
        TSmartLanguage.instance.init(application)
        // Reading sslContext here is what triggers its one-time lazy creation.
        TSmartHttpManager.instance
            .init(application,log)
            .addSSLContext(sslContext)
            .build()
    }

    fun release(){
        TSmartLanguage.instance.release()
    }

    /**
     * Returns the meta-data value as a string. Android stores numeric manifest values as Int, so
     * those are read with getInt and converted, e.g. 123 becomes "123". Returns null when the key
     * is absent (after logging a hint), when its value is null, or when the package lookup fails.
     */
    private fun loadMetaData(application: Application, name: String): String? {
        //从清单文件读取信息
        try {
            val appInfo: ApplicationInfo = application.packageManager.getApplicationInfo(
                application.packageName, PackageManager.GET_META_DATA
            )
            if (appInfo.metaData != null && appInfo.metaData.containsKey(name)) {
                val value = appInfo.metaData[name]
                if (null != value) {
                    val result = if (value is Int) {
                        appInfo.metaData.getInt(name).toString() + ""
                    } else {
                        value.toString()
                    }
                    return result
                }
            } else {
                TSLogger.w(
                    "AndroidManifest.xml need to add: <application > <meta-data "
                            + " android:name=\"" + name + "\""
                            + "  android:value=\"xxxx\"" + "/>  </application>"
                )
            }
        } catch (e: PackageManager.NameNotFoundException) {
            TSLogger.e(e.toString())
        }

        return null
    }

    /**
     * A URL stored in SPHelper wins; only a null there falls back to the host chosen in init.
     */
    fun getDomainHost(): String {
        return SPHelper.instance.getDomainUrl() ?: domainHost
    }

    fun getUserHost(): String {
        return SPHelper.instance.getUserUrl() ?: userHost
    }

    fun getDeviceHost(): String {
        return SPHelper.instance.getDeviceUrl() ?: deviceHost
    }

    fun getMqttHost():String {
        return SPHelper.instance.getMqttUrl() ?: mqttHost
    }

    fun isLog(): Boolean {
        return TSLogger.isLog()
    }

    /**
     * 获取domain Api
     */
    fun getDomainApi(): Api {
        // The host is resolved on each call rather than cached, so changes stored in SPHelper
        // apply right away.
        return TSmartHttpManager.instance.getApi(getDomainHost())
    }

    /**
     * 获取user Api
     */
    val userApi: Api get() {
        return TSmartHttpManager.instance.getApi(getUserHost())
    }

    /**
     * 获取device Api
     */
    val deviceApi: Api get() {
        return TSmartHttpManager.instance.getApi(getDeviceHost())
    }

    /**
     * Built on first use by SSLContextGenerator and reused afterwards. Default lazy mode
     * synchronizes that first creation.
     */
    val sslContext: SSLContext by lazy { SSLContextGenerator.trustServer() }
}
