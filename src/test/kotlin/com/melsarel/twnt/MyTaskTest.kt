/*
 * Runs DrawerActivity's first screen under Robolectric against the shared BackendServer. Before
 * each test the server's data is reloaded and AdManager is pointed at it. Each test then signs in
 * a user through SessionManager and builds the activity. The helpers build on each other: open
 * signs in and builds, loaded also waits for the counters to arrive, and start taps Start and
 * drains the main looper before any assert. All counter checks go through counters, which reads
 * the six views in a fixed order.
 */
package com.melsarel.twnt

import android.os.Looper
import android.widget.TextView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.DrawerActivity
import com.melsarel.twnt.activity.IndTwentyActivity
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.AdPrefs
import com.melsarel.twnt.helper.SessionManager
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** My Task, the first screen of DrawerActivity: counters, rejection, VPN block and Start. */
@RunWith(RobolectricTestRunner::class)
class MyTaskTest {
    /**
     * counters reads these views in exactly this order, so an expected list in a test lines up
     * with them index by index.
     */
    private val ids = intArrayOf(R.id.tv_tot_imp, R.id.tv_rem_imp, R.id.tv_tot_clk, R.id.tv_rem_clik, R.id.tv_tot_dwn, R.id.tv_rem_dwn)
    /**
     * A getter, not a stored value, so each use asks Robolectric for the current test's
     * application.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The first use starts the lazy server. Reloading its data file means steps taken or
        // recharges made by an earlier test do not carry over.
        Backend.server.reset()
        AdManager.baseUrl = Backend.url + "/"
    }

    private fun open(user: String): DrawerActivity {
        // Must come before building, since setup() takes the activity through create, start and
        // resume at once.
        SessionManager(ctx).createSession(user, "REF$user")
        return Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
    }

    private fun counters(a: DrawerActivity) = ids.map { a.findViewById<TextView>(it).text.toString() }

    private fun loaded(user: String): DrawerActivity {
        val a = open(user)
        // The counters show "-" until a reply fills them. waitFor idles until the first one
        // changes, and a reply that never comes fails with "timed out" after 15 seconds.
        waitFor { counters(a).takeIf { it[0] != "-" } }
        return a
    }

    private fun start(a: DrawerActivity) {
        a.findViewById<android.view.View>(R.id.btnstart).performClick()
        // Idling runs whatever the click posted, such as a dialog or a toast, before the test
        // asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun countersComeFromBackend() {
        // User 1's data gives these six values. The step in ScreensTest takes the second one from
        // 3 to 2.
        assertEquals(listOf("5", "3", "3", "2", "2", "1"), counters(loaded("1")))
    }

    @Test
    fun rejectedUserIsSignedOut() {
        // User 99 is not in the data, so findUser gives null and the assignment reply is
        // {"ex":"Unknown user"}. The test expects the screen to clear the session and open Login.
        val a = open("99")
        val next = waitFor { shadowOf(a).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertTrue(a.isFinishing)
        assertNull(SessionManager(a).userId)
    }

    @Test
    fun vpnBlocksAndLoadsNothing() {
        // Only the creation runs while tun0 is listed. The asserts below run after the mock is
        // gone, so they see only what happened during setup.
        val a = withVpn { open("1") }
        assertTrue(AdPrefs(a).isBlocked)
        // The real sleep gives the server's threads time to answer any call. The idle that follows
        // then delivers such a reply, so a request would show before the asserts.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(List(6) { "-" }, counters(a))
    }

    @Test
    fun startOpensTaskOnlyWithAdIds() {
        val a = loaded("1")
        // With no placement ID, the tap must leave the latest dialog closed and start nothing. A
        // dialog must have been shown, or getLatestDialog gives null and the check throws.
        AdManager.interstitialPlacementId = null
        start(a)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertNull(shadowOf(a).nextStartedActivity)
        // With both IDs set, the same tap is expected to open the task screen, even though the
        // interstitials here only ever report a failed load.
        AdManager.interstitialPlacementId = "FB_INTERSTITIAL_PLACEMENT_1"
        AdManager.interstitialUnitId = "ca-app-pub-0000000000000000/1000000002"
        start(a)
        assertEquals(IndTwentyActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
    }

    @Test
    fun startWhenAllDoneOnlyToasts() {
        // The test expects user 4 to have no steps left. The toast text matches what
        // Assignment_Step replies once every left counter is zero.
        val a = loaded("4")
        AdManager.interstitialPlacementId = "FB_INTERSTITIAL_PLACEMENT_1"
        AdManager.interstitialUnitId = "ca-app-pub-0000000000000000/1000000002"
        start(a)
        assertEquals("Your task is complete for today", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
