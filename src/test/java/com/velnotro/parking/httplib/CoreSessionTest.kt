/*
 * Drives TSmartCore's session handling against the test backend: login persistence in the TSUser
 * table, restoring the user on a new init, token refresh with a resent call, kicks, and paged list
 * parsing. Each test logs in through BackendTest. It then reads results back either through the
 * core or directly from the database with storedUsers. Asynchronous calls become plain values: the
 * callbacks set captured locals, and waitFor polls those locals until they leave their starting
 * value.
 */
package com.velnotro.parking.httplib

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.velnotro.parking.BackendTest
import com.velnotro.parking.httplib.callback.HttpFormatCallback
import com.velnotro.parking.httplib.callback.HttpPageDataCallback
import com.velnotro.parking.httplib.constant.Environment
import com.velnotro.parking.httplib.dao.CoreDaoManager
import com.velnotro.parking.httplib.entity.MessageEntity
import com.velnotro.parking.httplib.entity.ParkingLockEntity
import com.velnotro.parking.httplib.entity.TSToken
import com.velnotro.parking.httplib.entity.UserInfoEntity
import com.velnotro.parking.httplib.https.action.IHttpAction
import com.velnotro.parking.httplib.observer.TSKickObserver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The session rules of TSmartCore/GlobalHttpCallback and the paged list parsing, against the backend. */
class CoreSessionTest : BackendTest() {
    /**
     * Read through a getter on each use rather than held in a field.
     */
    private val core get() = TSmartCore.getInstance()

    /** The TSUser table's rows as (userId, username, mobile, token json). */
    private fun storedUsers(): List<List<String?>> =
        CoreDaoManager.daoSession!!.database.rawQuery("SELECT USER_ID, USERNAME, MOBILE, TS_TOKEN FROM TSUser", null).use { c ->
            generateSequence { if (c.moveToNext()) (0..3).map { c.getString(it) } else null }.toList()
        }

    /** getUserInfo's outcome: the entity, or the failure code. */
    private fun userInfo(): Pair<UserInfoEntity?, Int?> {
        // done is set on both outcomes, so the wait also ends on failure. The variable on the side
        // that did not run stays null, so a success gives (entity, null) and a failure gives
        // (null, code).
        var done = false
        var info: UserInfoEntity? = null
        var code: Int? = null
        // The failure parameter is named code2 so that it can be stored into the outer code
        // without shadowing it.
        core.getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
            override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) { info = data; done = true }
            override fun onFail(action: IHttpAction, error: String?, code2: Int) { code = code2; done = true }
        })
        waitFor("user info") { done }
        return info to code
    }

    @Test
    fun loginStoresUserAndTokenAndStartReadsThemBack() {
        login()
        val token = core.getTSToken()!!
        // Exactly one row must exist after a login. Its columns come back as text in the order
        // user id, username, mobile, token JSON.
        val rows = storedUsers()
        assertEquals(1, rows.size)
        assertEquals(listOf("10001", "Li Ming", "13800138000"), rows[0].take(3))
        // The token column holds a JSON object. Its token and refreshToken must match the TSToken
        // in memory.
        val stored = JsonParser.parseString(rows[0][3]).asJsonObject
        assertEquals(token.token, stored["token"].asString)
        assertEquals(token.refreshToken, stored["refreshToken"].asString)
        assertTrue(core.isLogged())

        // a new start reads the stored user back, and its token is accepted
        core.init(app, Environment.DEVELOP, true)
        // init must read the stored row back: the same user id and refresh token, needLogin false,
        // and a restored token that a real call still accepts.
        assertEquals("10001", core.tsUser?.userId)
        assertEquals(token.refreshToken, core.getTSToken()?.refreshToken)
        assertFalse(core.needLogin())
        assertEquals("Li Ming", userInfo().first?.userInfo?.username)
    }

    @Test
    fun expiredTokenIsRefreshedAndTheCallResent() {
        login()
        val old = core.getTSToken()!!.token
        // expireToken makes the backend reject this access token, so the next call has to go
        // through a refresh.
        backend.expireToken(old)
        val (info, code) = userInfo()
        // A null code together with a user means the refresh happened and the original request was
        // resent without the caller seeing a failure. The token in memory has changed.
        assertNull(code)
        assertEquals("Li Ming", info?.userInfo?.username)
        assertNotEquals(old, core.getTSToken()?.token)
        assertTrue(core.isLogged())

        // a refresh met by a call that does not reload the user is stored too, for the next start to read
        val second = core.getTSToken()!!.token
        backend.expireToken(second)
        // Starts at -1. onFail writes the code into this variable, so a failure also ends the wait
        // and then fails the check for 5.
        var total = -1
        ParkingLotInspection.getInstance().getMessageList(null, null, null, null, 1, 20, object : HttpPageDataCallback<MessageEntity>() {
            override fun onSuccess(action: IHttpAction, totalCount: Int, data: MutableList<MessageEntity>, moreData: HashMap<String, Any>) { total = totalCount }
            override fun onFail(action: IHttpAction, message: String?, code: Int) { total = code }
        })
        waitFor("the message page") { total != -1 }
        // 5 is the message total the backend reports.
        assertEquals(5, total)
        assertNotEquals(second, core.getTSToken()?.token)
        // The stored token column must hold the refreshed token. single() also proves that the
        // refresh did not add a second row.
        assertEquals(core.getTSToken()?.token, JsonParser.parseString(storedUsers().single()[3]).asJsonObject["token"].asString)
    }

    @Test
    fun endedSessionClearsLoginAndReachesKickObserver() {
        // Records the kick codes in the order they arrive, so the second scenario's code can be
        // read at index 1.
        val kicks = mutableListOf<Int>()
        val observer = object : TSKickObserver() {
            override fun responseKick(message: String?, code: Int) { kicks += code }
        }
        // The observer is subscribed before any call and removed in finally, so it does not stay
        // attached to the shared core after this test.
        core.subscribeKickObserver(observer)
        try {
            // account cancelled on the server: the call fails with its code, the login is gone
            login()
            // The backend now answers with code 200301. The call must fail with that code, and the
            // observer must receive it exactly once. The user in memory, the login state and the
            // stored row must all be cleared.
            backend.kick(null, 200301)
            assertEquals(200301, userInfo().second)
            assertEquals(listOf(200301), kicks)
            assertNull(core.tsUser)
            assertFalse(core.isLogged())
            assertTrue(core.needLogin())
            assertTrue(storedUsers().isEmpty())

            // an expired token whose refresh token is refused ends the session the same way
            login()
            // Keeps the current access token but replaces the refresh token with one the backend
            // will refuse.
            val token = core.getTSToken()!!.token
            core.tsUser!!.tsToken = Gson().fromJson("""{"token":"$token","refreshToken":"stale"}""", TSToken::class.java)
            // With the access token expired, the call must fall back on the refresh token, and
            // that refresh is refused.
            backend.expireToken(null)
            // Both callbacks are empty. The test waits on the observer instead, which must receive
            // 200001 as the second kick and must leave no user stored.
            core.getUserInfo(object : HttpFormatCallback<UserInfoEntity>() {
                override fun onSuccess(action: IHttpAction, data: UserInfoEntity?) {}
                override fun onFail(action: IHttpAction, error: String?, code: Int) {}
            })
            waitFor("the second kick") { kicks.size == 2 }
            assertEquals(200001, kicks[1])
            assertNull(core.tsUser)
            assertTrue(storedUsers().isEmpty())
        } finally {
            core.unsubscribeKickObserver(observer)
        }
    }

    @Test
    fun pagedListParsesTotalAndRowsAndPassesFailures() {
        login()
        var total = -1
        var rows: List<MessageEntity> = emptyList()
        // Page 2 with a page size of 2 covers rows 3 and 4 of the 5 messages. That gives ids 4003
        // and 4004, while totalCount still reports all 5.
        ParkingLotInspection.getInstance().getMessageList(null, null, null, null, 2, 2, object : HttpPageDataCallback<MessageEntity>() {
            override fun onSuccess(action: IHttpAction, totalCount: Int, data: MutableList<MessageEntity>, moreData: HashMap<String, Any>) {
                total = totalCount
                rows = data
            }
            override fun onFail(action: IHttpAction, message: String?, code: Int) { total = code }
        })
        waitFor("the message page") { total != -1 }
        assertEquals(5, total)
        assertEquals(listOf("4003", "4004"), rows.map { it.id })
        assertEquals("Device offline", rows[0].messageTitle)
        // messageType arrives as a number in the parsed entity.
        assertEquals(3, rows[0].messageType)

        // Stays null until a callback runs. A success records (0, null), so an unexpected success
        // fails the equality check instead of hanging the wait.
        var failure: Pair<Int, String?>? = null
        // Lot id "999" is unknown to the backend. Its code and message must reach onFail unchanged
        // as the pair (200304, message).
        ParkingLotInspection.getInstance().getDeviceList("999", 1, 20, object : HttpPageDataCallback<ParkingLockEntity>() {
            override fun onSuccess(action: IHttpAction, totalCount: Int, data: MutableList<ParkingLockEntity>, moreData: HashMap<String, Any>) {
                failure = 0 to null
            }
            override fun onFail(action: IHttpAction, message: String?, code: Int) { failure = code to message }
        })
        waitFor("the device list") { failure != null }
        assertEquals(200304 to "Parking lot not found", failure)
    }
}
