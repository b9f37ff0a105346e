/*
 * Tests Splash's start-up against the shared server, whose data is reloaded before each test. The
 * checks are that it fetches ad codes into AdManager and opens Login, and that it stays put when
 * offline, flagged or on a VPN. assertStays clears the banner ID first, so that a null ID
 * afterwards proves no fetch happened. storeSays calls the private VersionCheckTask's
 * onPostExecute by reflection, so version replies can be fed in without a store lookup. Dialog
 * buttons are pressed through press, and an exit is caught by exitStatusOf.
 */
package com.melsarel.twnt

import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.activity.Splash
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.AdPrefs
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Splash: the gate, the ad codes, the version check and the error report. */
@RunWith(RobolectricTestRunner::class)
class SplashTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = Backend.server.reset()

    private fun launch() = Robolectric.buildActivity(Splash::class.java).setup().get()

    private fun assertLogin(s: Splash) =
        assertEquals(LoginActivity::class.java.name, waitFor { shadowOf(s).nextStartedActivity }.component!!.className)

    @Test
    fun loadsAdCodesThenOpensLogin() {
        assertLogin(launch())
        // The banner ID must have come from the server's Publishing_Code reply.
        assertEquals("FB_BANNER_PLACEMENT_1", AdManager.bannerPlacementId)
        assertEquals(Backend.url + "/", AdManager.baseUrl)
    }

    /**
     * Idles, sleeps so the server's threads could answer, then idles again. Only then are no
     * started activity and a still-null banner ID taken as proof that nothing went ahead.
     */
    private fun assertStays(open: () -> Splash) {
        AdManager.bannerPlacementId = null
        val s = open()
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(s).nextStartedActivity)
        assertNull(AdManager.bannerPlacementId)
    }

    @Test
    fun staysOffline() = assertStays {
        // Marks the default network inactive on the ConnectivityManager shadow before launch.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        launch()
    }

    @Test
    fun staysFlagged() = assertStays { AdPrefs(ctx).isFlagged = true; launch() }

    @Test
    fun staysOnVpnAndFlags() {
        assertStays { withVpn { launch() } }
        // The VPN case also stores the flag, so a later launch would stay even without a VPN, as
        // staysFlagged shows.
        assertTrue(AdPrefs(ctx).isFlagged)
    }

    /**
     * With the flag set, the launch itself starts nothing, so whatever follows comes from the
     * version result alone. The idle then lets any dialog or started activity happen.
     */
    private fun storeSays(version: String): Splash {
        AdPrefs(ctx).isFlagged = true
        val s = launch()
        val c = Class.forName("com.melsarel.twnt.activity.Splash\$VersionCheckTask")
        // The constructor takes the Splash, as a non-static nested class's does. isAccessible
        // lifts the private access.
        val task = c.getDeclaredConstructor(Splash::class.java).apply { isAccessible = true }.newInstance(s)
        c.getDeclaredMethod("onPostExecute", String::class.java).apply { isAccessible = true }.invoke(task, version)
        shadowOf(Looper.getMainLooper()).idle()
        return s
    }

    private fun press(id: Int) = ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()

    @Test
    fun newerVersionYesOpensStore() {
        val s = storeSays("2.0")
        press(R.id.btnyes)
        assertEquals("market://details?id=com.melsarel.twenty.twnty", shadowOf(s).nextStartedActivity.dataString)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun newerVersionNoEndsApp() {
        val s = storeSays("2.0")
        assertEquals(0, exitStatusOf { press(R.id.btnno) })
        assertTrue(s.isFinishing)
    }

    @Test
    fun sameVersionOpensLogin() = assertLogin(storeSays("1.0"))

    @Test
    fun versionNamesOtherThanDecimalsAreCompared() {
        // "1.0.1" is not a plain decimal yet is expected to count as newer and show the dialog.
        // "Varies with device" is expected not to.
        storeSays("1.0.1")
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertLogin(storeSays("Varies with device"))
    }

    @Test
    fun reportsAdCodeFailure() {
        // With the flag set, Publishing_Code gets a 404. The test expects Splash to post the
        // failure to the server's Exception path and still open Login.
        Backend.server.setServiceClosed(true)
        val s = launch()
        val r = waitFor { Backend.server.exceptions().firstOrNull() }
        // Passing r as the message shows the whole report when its ending does not match.
        assertTrue(r, r.endsWith("----Advertcode--------not get idFailure responce--com.android.volley.ClientError"))
        assertLogin(s)
    }
}
