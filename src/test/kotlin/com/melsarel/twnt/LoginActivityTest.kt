/*
 * Checks LoginActivity against the Backend stub, with AdManager.baseUrl pointed at it and the stub
 * reset before each test. login fills both fields, clicks the button and idles the main looper.
 * The cases that reach the network then read their result through waitFor.
 */
package com.melsarel.twnt

import android.os.Looper
import android.widget.EditText
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.activity.NotiActivity
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Login form: session, NotiActivity, and the refusals. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    private lateinit var a: LoginActivity

    @Before
    fun setUp() {
        Backend.server.reset()
        AdManager.baseUrl = Backend.url + "/"
        a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    }

    private fun login(n: String, p: String) {
        a.findViewById<EditText>(R.id.edt_number).setText(n)
        a.findViewById<EditText>(R.id.edt_password).setText(p)
        a.findViewById<android.view.View>(R.id.btn_login).performClick()
        // Idling runs what the click posted, which is enough for the empty-field toast because
        // that case needs no network.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun goodLoginSavesSessionAndOpensNotices() {
        login("9876543210", "secret")
        val next = waitFor { shadowOf(a).nextStartedActivity }
        assertEquals(NotiActivity::class.java.name, next.component!!.className)
        assertTrue(a.isFinishing)
        val s = SessionManager(a)
        // LoginActivity stores what the reply carries, so these are the stub's answers for this
        // number and password.
        assertEquals("1", s.userId)
        assertEquals("REF1", s.referralCode)
    }

    @Test
    fun emptyFieldIsRefused() {
        login("9876543210", "")
        assertEquals("Enter mobile number and password", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
    }

    @Test
    fun wrongPasswordShowsBackendMessage() {
        login("9876543210", "nope")
        // The toast shows the stub's own message, passed through unchanged by LoginActivity.
        assertEquals("Wrong mobile number or password", waitFor { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(a).nextStartedActivity)
        assertFalse(a.isFinishing)
        // A refused login stores no session.
        assertNull(SessionManager(a).userId)
    }
}
