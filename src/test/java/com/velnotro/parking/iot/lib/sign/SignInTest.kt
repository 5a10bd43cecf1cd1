/*
 * Drives the home screen's sign-in tab under Robolectric and checks its toasts and the work
 * records it leaves in the shared backend state. Each test opens the tab through signTab, which
 * logs in and waits until the view model holds both the lot list and the sign status. fix moves
 * the main looper's clock forward and then delivers a GPS location, and tap waits in real time
 * before clicking. Backend JSON is only read while holding a lock on backend.state(), and track
 * hands back a copy of the list so later uploads can't change what a test has already read.
 */
package com.velnotro.parking.iot.lib.sign

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.velnotro.parking.BackendTest
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.iot.lib.ui.sign.SignInFragment
import com.velnotro.parking.iot.lib.vm.SignInVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** J-43, J-44: the patrol tab with positions from the location stand-in (Android's LocationManager). */
class SignInTest : BackendTest() {
    /**
     * Counts the fixes delivered so far, so each Location gets a time 6000 ms after the one
     * before. JUnit makes a new instance for each test, so this starts again at 0 in every test.
     */
    private var fixes = 0L

    @Before
    fun locationAllowed() {
        // Runs before every test so the tab's location requests are not refused for lack of
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION)
    }

    @Test
    fun signsInAndOutOnlyInsideALotPolygon() {
        val sign = signTab().requireView().findViewById<View>(R.id.iv_sign)
        // No fix has been delivered yet, so the first tap can only give the no-location toast.
        tap(sign)
        assertEquals(app.getString(R.string.no_location_tips), toast())
        // This fix lies outside every lot, so the tap fails and no record without a signOutTime
        // appears.
        fix(22.6000, 114.2000)
        tap(sign)
        assertEquals(app.getString(R.string.work_sign_in_fail), toast())
        assertNull(openRecord())
        // These coordinates fall inside Harbour Road Lot. Signing in there stores the lot name and
        // the current fix as the first track point.
        fix(22.5431, 114.0579)
        tap(sign)
        waitFor("sign-in") { toast() == app.getString(R.string.work_sign_in_success) }
        val record = openRecord()!!
        assertEquals("Harbour Road Lot", record["signInParkingName"].asString)
        assertEquals(22.5431, track(record)[0].asJsonObject["latitude"].asDouble, 1e-9)
        // A second tap on the same button signs out. record is the very object held in backend
        // state, so it is read under the lock to see the update.
        tap(sign)
        waitFor("sign-out") { toast() == app.getString(R.string.work_sign_out_success) }
        synchronized(backend.state()) { assertEquals("Harbour Road Lot", record["signOutParkingName"].asString) }
    }

    @Test
    fun aLotGoneFromTheReloadedListTakesNoSignIn() {
        val tab = signTab()
        // Removes lot 101 straight from the backend list, under the same lock the other readers
        // use.
        synchronized(backend.state()) {
            val lots = backend.state().getAsJsonArray("lots")
            lots.remove(lots.first { it.asJsonObject["id"].asString == "101" })
        }
        val tabs = tab.requireActivity().findViewById<LinearLayout>(R.id.ll_tabs)
        // The test expects a switch to tab 0 and back to tab 1 to reload the lots. The wait below
        // holds until only "102" remains.
        tabs.getChildAt(0).performClick()
        tabs.getChildAt(1).performClick()
        val vm = ViewModelProvider(tab.requireActivity())[SignInVM::class.java]
        waitFor("the lots without 101") { vm.parkingLotLivaData.value?.map { it.id } == listOf("102") }
        // The Harbour Road coordinates that signed in during the first test now match no listed
        // lot.
        fix(22.5431, 114.0579)
        tap(tab.requireView().findViewById(R.id.iv_sign))
        waitFor("a toast") { toast() != null }
        assertEquals(app.getString(R.string.work_sign_in_fail), toast())
        assertNull(openRecord())
    }

    @Test
    fun trackIsUploadedWhileSignedInAtMostEvery30Seconds() {
        // signed in earlier: the tab takes the open record's id from /appUser/signStatus
        val record = JsonObject().apply { addProperty("id", "7001"); addProperty("userId", "10001"); add("trackList", JsonArray()) }
        // This record has no signOutTime and an empty trackList, so it counts as already open when
        // the tab starts.
        synchronized(backend.state()) { backend.state().getAsJsonArray("workRecords").add(record) }
        signTab()
        fix(22.5500, 114.0640)
        waitFor("track point") { track(record).size() == 1 }
        assertEquals(114.0640, track(record)[0].asJsonObject["longitude"].asDouble, 1e-9)
        // The second fix comes only 6 s of looper time later. That is inside the 30 s window, so
        // no second point may be uploaded.
        fix(22.5501, 114.0641)
        // The real-time sleep and idle give any upload a chance to run before the count is
        // checked.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, track(record).size())
    }

    /** The tab drops taps within a second of the last one. */
    private fun tap(view: View) {
        // This sleeps in wall-clock time; the looper's clock is not moved forward here.
        Thread.sleep(1000)
        view.performClick()
    }

    private fun signTab(): SignInFragment {
        login()
        // setup() takes the activity through create, start and resume so its tabs exist.
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        home.findViewById<LinearLayout>(R.id.ll_tabs).getChildAt(1).performClick()
        val vm = ViewModelProvider(home)[SignInVM::class.java]
        waitFor("lots and sign status") { vm.parkingLotLivaData.value != null && vm.signStatusLiveData.value != null }
        // single() fails unless exactly one SignInFragment is attached.
        return home.supportFragmentManager.fragments.filterIsInstance<SignInFragment>().single()
    }

    /** A GPS fix, 6 s after the previous one (the client asks for one every 5 s). */
    private fun fix(lat: Double, lng: Double) {
        // Advances the looper clock past the 5 s request interval before the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            // Strictly increasing times; for example the third fix gets the base value plus 18000.
            time = 1_750_000_000_000L + 6000 * ++fixes
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        }
        // Robolectric's shadow LocationManager hands the location to registered listeners, and the
        // idle that follows runs the callbacks they post.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun toast(): String? {
        shadowOf(Looper.getMainLooper()).idle()
        // Reads the text of the app's own toast layout. Gives null if there is no toast or its
        // view lacks tv_common_toast_msg.
        return ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.tv_common_toast_msg)?.text?.toString()
    }

    private fun openRecord(): JsonObject? = synchronized(backend.state()) {
        // singleOrNull gives null both when no record is open and when more than one is.
        backend.state().getAsJsonArray("workRecords").map { it.asJsonObject }.singleOrNull { !it.has("signOutTime") }
    }

    /**
     * deepCopy is taken under the lock so later track uploads don't change the array being
     * asserted.
     */
    private fun track(record: JsonObject): JsonArray = synchronized(backend.state()) { record.getAsJsonArray("trackList").deepCopy() }
}
