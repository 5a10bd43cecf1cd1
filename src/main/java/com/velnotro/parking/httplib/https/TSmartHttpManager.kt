/*
 * Holds one process-wide OkHttp configuration and hands out Retrofit Api instances built on it.
 * Callers get the shared object from instance and must call init first, which creates the builder
 * with cache, timeouts, optional body logging and TLS. After init they may chain the setters that
 * edit that builder. The built client is cached and reused by build and getApi until a setter
 * clears it, so the next build picks up the change. The Context, main-thread Handler and global
 * callback are stored here for other code to read.
 */
package com.velnotro.parking.httplib.https

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.GsonBuilder
import com.velnotro.parking.httplib.https.api.Api
import com.velnotro.parking.httplib.https.callback.HttpCallback
import com.velnotro.parking.httplib.utils.TSLogger
import java.io.File
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Suppress("unused")
class TSmartHttpManager private constructor() {

    /**
     * Created only by init, so every builder setter, build and getApi throw
     * UninitializedPropertyAccessException if init has not run.
     */
    private lateinit var mBuilder: OkHttpClient.Builder //Https认证的okhttp客户端
    /**
     * Holds the result of build; null means the next build makes a fresh client from mBuilder.
     */
    private var mOkHttpClient: OkHttpClient? = null
    private var mContext: Context? = null
    private var mHandler: Handler? = null

    /**
     * 初始化OkHttpClient
     */
    fun init(context: Context, log: Boolean): TSmartHttpManager {
        mContext = context
        // Bound to the main looper, so work posted through getHandler runs on the UI thread.
        mHandler = Handler(Looper.getMainLooper())
        // The default cache lives in cacheDir/okhttp_cache and is capped at CACHE_SIZE, which is
        // 10,485,760 bytes.
        mBuilder = OkHttpClient.Builder()
            //设置缓存路径,最大缓存n字节空间
            .cache(Cache(File(context.cacheDir, "okhttp_cache"), CACHE_SIZE))
            //设置连接超时时间
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            //设置读取超时时间
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            //设置写入超时时间
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        // BODY level sends headers and full request and response bodies to TSLogger under the
        // okhttp tag.
        if (log) {
            mBuilder.addInterceptor(HttpLoggingInterceptor(HttpLoggingInterceptor.Logger { message ->
                TSLogger.i(
                    message,
                    "okhttp"
                )
            }).also { it.level = HttpLoggingInterceptor.Level.BODY })
        }
        //Https认证
        try {
            // Read once so the same trust manager goes to both the SSLContext and the builder,
            // which OkHttp requires to match.
            val x509TrustManagers = x509TrustManager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf<TrustManager>(x509TrustManagers), SecureRandom())
            val sslSocketFactory = sslContext.socketFactory
            mBuilder.sslSocketFactory(sslSocketFactory, x509TrustManagers)
        } catch (e: Exception) {
            // If TLS setup fails, only the error is logged and the builder keeps OkHttp's default
            // socket factory.
            TSLogger.e(e.toString())
        }

        // The client is built lazily by build(), and each builder change below drops it, so changes
        // made after init still apply.
        mOkHttpClient = null
        return this
    }

    /**
     * Throws until init has stored a context.
     */
    fun getContext(): Context {
        return mContext
            ?: throw IllegalArgumentException("TSmartHttpManager is not initialized.")
    }

    fun getHandler(): Handler {
        return mHandler
            ?: throw IllegalArgumentException("TSmartHttpManager is not initialized.")
    }

    /**
     * 替换SSL版本
     */
    fun addSSLContext(sslContext: SSLContext): TSmartHttpManager {
        val sslSocketFactory = sslContext.socketFactory
        // Pairs the caller's socket factory with a fresh default system trust manager, not with
        // one taken from sslContext.
        mBuilder.sslSocketFactory(sslSocketFactory, x509TrustManager)
        mOkHttpClient = null
        return this
    }

    /**
     * 信任指定域名
     */
    fun addTrustHosts(trustHost: String): TSmartHttpManager {
        // Setting a verifier replaces any earlier one, so only the trustHost from the last call is
        // checked.
        mBuilder.hostnameVerifier { hostName, _ -> matchesTrustHost(hostName, trustHost) }
        mOkHttpClient = null
        return this
    }

    /**
     * Leading dots and spaces are trimmed from trustHost before matching, so ".h.test" becomes
     * "h.test". The hostname then matches on an exact host or any subdomain, ignoring case:
     * "api.h.test" matches but "xh.test" does not. A blank trustHost matches nothing.
     */
    private fun matchesTrustHost(hostName: String, trustHost: String): Boolean {
        val host = trustHost.trim().trimStart('.')
        if (host.isEmpty()) return false
        return hostName.equals(host, ignoreCase = true) ||
                hostName.endsWith(".$host", ignoreCase = true)
    }

    /**
     * 添加拦截器
     */
    fun addInterceptor(interceptor: Interceptor): TSmartHttpManager {
        mBuilder.addInterceptor(interceptor)
        mOkHttpClient = null
        return this
    }

    /**
     * 添加自己的缓存目录
     * dirPath 为缓存目录
     * cacheSize 为缓存大小
     */
    fun cache(dirPath: String, cacheSize: Long): TSmartHttpManager {
        // A blank path keeps the current cache but still drops the built client.
        if (dirPath.isNotBlank()) {
            val saveFile = File(dirPath)
            if (!saveFile.exists()) saveFile.mkdirs()
            val cache = Cache(saveFile, cacheSize)
            mBuilder.cache(cache)
        }
        mOkHttpClient = null
        return this
    }

    /**
     * 设置连接超时
     * timeout 为超时时长,单位秒
     */
    fun connectTimeout(timeout: Long): TSmartHttpManager {
        // The value is in seconds, and zero means OkHttp applies no timeout.
        mBuilder.connectTimeout(timeout, TimeUnit.SECONDS)
        mOkHttpClient = null
        return this
    }

    /**
     * 设置读取超时
     * timeout 为超时时长,单位秒
     */
    fun readTimeout(timeout: Long): TSmartHttpManager {
        mBuilder.readTimeout(timeout, TimeUnit.SECONDS)
        mOkHttpClient = null
        return this
    }

    /**
     * 设置写入超时
     * timeout 为超时时长,单位秒
     */
    fun writeTimeout(timeout: Long): TSmartHttpManager {
        mBuilder.writeTimeout(timeout, TimeUnit.SECONDS)
        mOkHttpClient = null
        return this
    }

    /**
     * 获取OkHttpClient实例，未创建时先创建
     */
    fun build(): OkHttpClient {
        if (mOkHttpClient == null) {
            mOkHttpClient =  mBuilder.build()
        }
        return mOkHttpClient!!
    }

    /**
     * Null until setHttpGlobalCallback runs; this class only stores and returns it.
     */
    private var mGlobalCallback: HttpCallback? = null

    fun setHttpGlobalCallback(callback: HttpCallback) {
        mGlobalCallback = callback
    }

    fun getHttpGlobalCallback(): HttpCallback? {
        return mGlobalCallback
    }

    /**
     * 获取接口实例
     */
    fun getApi(baseUrl: String): Api {
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(
                build()
            )
            .addConverterFactory(
                GsonConverterFactory.create(
                    GsonBuilder().create()
                )
            )
            .build()
            .create(Api::class.java)
    }

    //系统默认的证书信任管理器
    private val x509TrustManager: X509TrustManager
        get() {
            // Each read creates a new factory. Passing a null KeyStore loads the platform's
            // default trusted certificates, and first throws NoSuchElementException if no
            // X509TrustManager is present.
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)
            return trustManagerFactory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

    companion object {
        /**
         * A synchronized lazy gives every caller the same instance, created on first access.
         */
        val instance: TSmartHttpManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            TSmartHttpManager()
        }

        /**
         * In seconds, used for the connect, read and write timeouts set in init.
         */
        private const val DEFAULT_TIMEOUT = 20L

        //缓存大小为10M
        private const val CACHE_SIZE = (1024 * 1024 * 10).toLong()
    }
}
