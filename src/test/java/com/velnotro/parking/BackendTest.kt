package com.velnotro.parking

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.velnotro.parking.backend.BackendServer
import com.velnotro.parking.httplib.TSmartCore
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.constant.TSConstant
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Runs the app (App from the manifest) against the backend stand-in, with the host setting pointing at it. */
@RunWith(RobolectricTestRunner::class)
abstract class BackendTest {
    lateinit var backend: BackendServer
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startBackend() {
        backend = BackendServer.start(0)
        app.getSharedPreferences("com.tsmart.core", Context.MODE_PRIVATE).edit()
            .putString(TSConstant.SP_URL_USER, backend.url())
            .putString(TSConstant.SP_URL_DEVICE, backend.url()).commit()
    }

    @After
    fun stopBackend() = backend.stop()

    /** Runs the main looper until [done] holds: HTTP answers come from OkHttp's threads. */
    fun waitFor(what: String = "condition", timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** Logs the seed user in through the app's own core, as the login screen does. */
    fun login(account: String = "inspector", password: String = "Patrol123"): UserInfoEntity {
        var info: UserInfoEntity? = null
        var failed: String? = null
        TSmartCore.getInstance().tsLogin(account, password, object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) { info = data }
            override fun onFail(action: IHttpAction, error: String?, code: Int) { failed = "$code $error" }
        })
        waitFor("login") { info != null || failed != null }
        return checkNotNull(info) { "login failed: $failed" }
    }

    /** The activity that the app started last, created and resumed as the system would. */
    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T {
        val started = intent ?: shadowOf(app).nextStartedActivity
        check(started?.component?.className == cls.name) { "expected ${cls.name}, started ${started?.component?.className}" }
        checkNotNull(app.packageManager.resolveActivity(started!!, 0)) { "${cls.name} is not in the manifest" }
        return Robolectric.buildActivity(cls, started).setup().get()
    }
}
