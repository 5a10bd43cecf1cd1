/*
 * Walks through the screens reached from the login page: logging in, resetting a forgotten
 * password in three steps, and opening the two policy pages from links in the policy text. Every
 * test starts with startLogin, which runs the welcome screen and then takes the login activity it
 * is expected to start. Server answers come from the test backend, and the reset tests read back
 * its stored password and the SMS code sent to phone. Each finished reset step is passed back to
 * the one before it through passBack, and the test expects the login screen to end up filled with
 * the account and the new password.
 */
package com.velnotro.parking.userlib

import android.app.Activity
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import com.velnotro.parking.R
import com.velnotro.parking.activity.HomePageActivity
import com.velnotro.parking.activity.WelcomeActivity
import com.velnotro.parking.base.view.InputLayoutView
import com.velnotro.parking.httplib.TSmartUser
import com.velnotro.parking.userlib.ui.login.ActivityForgetPswFirst
import com.velnotro.parking.userlib.ui.login.ActivityForgetPswSecond
import com.velnotro.parking.userlib.ui.login.ActivityForgetPswThird
import com.velnotro.parking.userlib.ui.login.ActivityLogin
import com.velnotro.parking.userlib.ui.protocol.ProtocolActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** J-06 log in, J-07 forgotten password, J-55 policy pages: reached from the login screen the app starts on. */
class LoginScreensTest : UserScreenTest() {
    /**
     * Shown masked as "138****8000": the first three and last four digits stay, and the middle
     * four become asterisks.
     */
    private val phone = "13800138000"

    @Test
    fun loginOpensHomeAndRemembersAccount() {
        val login = startLogin()
        login.field(R.id.input_layout_account).setText("inspector")
        login.field(R.id.input_layout_password).setText("Patrol123")
        val button = login.findViewById<TextView>(R.id.btn_login)
        // Even with both fields filled, the button stays disabled until the policy box is checked.
        assertFalse(button.isEnabled)
        login.findViewById<CheckBox>(R.id.cb_policy).isChecked = true
        assertTrue(button.isEnabled)
        tap(button)
        waitFor("home") { started() == HomePageActivity::class.java.name }
        assertEquals(app.getString(R.string.user_login_success), toast())
        assertEquals("Li Ming", TSmartUser.getInstance().getTSUser()?.username)
        // A fresh login screen must prefill the account from the last successful login.
        val again = Robolectric.buildActivity(ActivityLogin::class.java).setup().get()
        assertEquals("inspector", again.field(R.id.input_layout_account).text)
    }

    @Test
    fun loginRefusesWithoutPolicyEmptyFieldsOrWrongPassword() {
        val login = startLogin()
        val button = login.findViewById<TextView>(R.id.btn_login)
        login.field(R.id.input_layout_password).setText("Patrol123")
        // Checks run in a fixed order: the policy hint comes first even though the account is
        // empty, then the empty account, then the empty password, and only then does the request
        // reach the server.
        tap(button)
        assertEquals(app.getString(R.string.user_login_top_title_hint_toast), toast())
        login.findViewById<CheckBox>(R.id.cb_policy).isChecked = true
        tap(button)
        assertEquals(app.getString(R.string.user_login_account_empty), toast())
        login.field(R.id.input_layout_account).setText("inspector")
        login.field(R.id.input_layout_password).setText("")
        tap(button)
        assertEquals(app.getString(R.string.user_login_password_empty), toast())
        login.field(R.id.input_layout_password).setText("Wrong1234")
        tap(button)
        // This refusal text comes from the server, not from a string resource, so the test waits
        // for it rather than reading it at once.
        waitFor("refusal") { toast() == "Wrong account or password" }
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(login.isFinishing)
    }

    @Test
    fun forgottenPasswordIsResetInThreeStepsAndFillsLogin() {
        val login = startLogin()
        login.field(R.id.input_layout_account).setText(phone)
        // The account typed on the login screen must be carried into the first reset step.
        tap(login.findViewById(R.id.tv_login_forget_psw))
        val first = open(ActivityForgetPswFirst::class.java)
        assertEquals(phone, first.field(R.id.input_layout_account).text)
        tap(first.findViewById(R.id.btn_get_code))
        waitFor("code sent") { started() != null }
        val second = open(ActivityForgetPswSecond::class.java)
        assertTrue(second.text(R.id.tv_top_title_hint1).contains("138****8000"))
        // Entering the code by itself moves on to the next step; no button is tapped.
        second.smsCode().setText(backend.lastSmsCode(phone, 0))
        waitFor("code checked") { started() != null }
        val third = open(ActivityForgetPswThird::class.java)
        third.field(R.id.input_layout_password).setText("Fresh2024")
        tap(third.findViewById(R.id.btn_sure))
        waitFor("reset") { third.isFinishing }
        assertEquals(app.getString(R.string.user_reset_password_success), toast())
        // The stored password is compared with the md5 helper's result, read from a snapshot of
        // the first backend user.
        assertEquals(md5("Fresh2024"), user().get("password").asString)
        // Results are handed back one step at a time, from the third step down to login.
        passBack(third, second)
        passBack(second, first)
        passBack(first, login)
        assertEquals(phone, login.field(R.id.input_layout_account).text)
        assertEquals("Fresh2024", login.field(R.id.input_layout_password).text)
    }

    @Test
    fun resetRefusesEmptyOrUnknownAccountWrongCodeAndWeakPassword() {
        tap(startLogin().findViewById(R.id.tv_login_forget_psw))
        val first = open(ActivityForgetPswFirst::class.java)
        // With an empty account the check is local, so the toast is there right after the tap.
        tap(first.findViewById(R.id.btn_get_code))
        assertEquals(app.getString(R.string.user_login_account_empty), toast())
        first.field(R.id.input_layout_account).setText("13911112222")
        tap(first.findViewById(R.id.btn_get_code))
        // An unknown number passes the local check and is refused by the server, so nothing must
        // start.
        waitFor("unknown account") { toast() == "Account does not exist" }
        assertNull(started())
        first.field(R.id.input_layout_account).setText(phone)
        tap(first.findViewById(R.id.btn_get_code))
        waitFor("code sent") { started() != null }
        val second = open(ActivityForgetPswSecond::class.java)
        val code = backend.lastSmsCode(phone, 0)
        // Picks a code sure to differ from the real one: "654321" if the real code is "123456",
        // otherwise "123456".
        second.smsCode().setText(if (code == "123456") "654321" else "123456")
        waitFor("wrong code") { toast() == "Verification code wrong or expired" }
        assertNull(started())
        second.smsCode().setText(code)
        waitFor("code checked") { started() != null }
        val third = open(ActivityForgetPswThird::class.java)
        tap(third.findViewById(R.id.btn_sure))
        assertEquals(app.getString(R.string.user_login_password_empty), toast())
        // A password of letters only is refused with the format error, and the step stays open.
        third.field(R.id.input_layout_password).setText("onlyletters")
        tap(third.findViewById(R.id.btn_sure))
        assertEquals(app.getString(R.string.user_psw_format_error), toast())
        assertFalse(third.isFinishing)
    }

    @Test
    fun policyLinksOpenUserProtocolAndPrivacyPolicy() {
        val login = startLogin()
        tapLink(login, R.string.user_login_top_title_hint_protocol)
        val protocol = open(ProtocolActivity::class.java)
        assertEquals(app.getString(R.string.user_user_protocol), protocol.text(R.id.tv_title))
        assertEquals(app.getString(R.string.user_protocol_data), protocol.text(R.id.tv_data))
        tapLink(login, R.string.user_login_top_title_hint_privacy)
        val privacy = open(ProtocolActivity::class.java)
        assertEquals(app.getString(R.string.user_privacy_policy), privacy.text(R.id.tv_title))
        assertEquals(app.getString(R.string.privacy_policy_data), privacy.text(R.id.tv_data))
    }

    private fun startLogin(): ActivityLogin {
        Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        // Advances the main looper's clock by 2.1 s so work the welcome screen posted within that
        // span runs, which is expected to start the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        return open(ActivityLogin::class.java)
    }

    /**
     * Finds the clickable span that covers exactly the label's text in the policy text and calls
     * its onClick, as a tap on that part would; first throws if no span matches.
     */
    private fun tapLink(login: Activity, label: Int) {
        val view = login.findViewById<TextView>(R.id.text_policy)
        val text = view.text as Spanned
        text.getSpans(0, text.length, ClickableSpan::class.java)
            .first { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) == app.getString(label) }.onClick(view)
    }

    private fun user(): JsonObject = synchronized(backend.state()) {
        // The deep copy is taken under the lock, so later backend changes cannot alter what the
        // caller asserts on.
        backend.state().getAsJsonArray("users")[0].asJsonObject.deepCopy()
    }

    private fun Activity.field(id: Int) = findViewById<InputLayoutView>(id)
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.smsCode() = findViewById<EditText>(R.id.sms_code_input)
}
