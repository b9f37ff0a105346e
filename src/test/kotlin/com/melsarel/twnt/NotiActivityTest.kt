/*
 * Tests NotiActivity against the shared server, whose data is reloaded before each test, and with
 * AdManager pointed at that server. Notices are compared with the same data file the server reads.
 * The error and VPN cases wait a fixed time, then idle, to show that no list ever appears. The
 * exit dialog is driven by askExit, which clicks one button inside exitStatusOf so that a
 * System.exit call becomes a returned status.
 */
package com.melsarel.twnt

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.DrawerActivity
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.activity.NotiActivity
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.AdPrefs
import com.melsarel.twnt.helper.SessionManager
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** NotiActivity: notices, a closed service, banners, Start and the exit dialog. */
@RunWith(RobolectricTestRunner::class)
class NotiActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.server.reset()
        AdManager.baseUrl = Backend.url + "/"
    }

    /**
     * setup() runs create, start and resume, so any request made in those steps is already under
     * way when this returns.
     */
    private fun launch() = Robolectric.buildActivity(NotiActivity::class.java).setup().get()

    @Test
    fun noticesFillTheList() {
        // The path is relative to the working directory, so the tests must run from the project
        // root. Reading the file the server loads means an edit to it needs no change here.
        val notices = JSONObject(File("stubs/backend/backend-data.json").readText()).getJSONArray("notices")
        val list = launch().findViewById<ListView>(R.id.list_news)
        // Waits until the adapter holds as many rows as the file has notices. A partial or missing
        // list times out after 15 seconds.
        val a = waitFor { list.adapter?.takeIf { it.count == notices.length() } }
        for (i in 0 until a.count) {
            // getView with a null convertView inflates a fresh row for each index, so the rows
            // need not be on screen. Row i must show notice i, in file order.
            assertEquals(notices.getString(i), a.getView(i, null, list).findViewById<TextView>(R.id.tv_news).text.toString())
        }
    }

    @Test
    fun errorReplyLeavesListEmpty() {
        // No server path starts with "missing/", so every call gets a 404 and
        // {"status":"false","message":"Not found"}.
        AdManager.baseUrl = Backend.url + "/missing/"
        val a = launch()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // A null adapter means the list was never set, not even with zero rows.
        assertNull(a.findViewById<ListView>(R.id.list_news).adapter)
    }

    @Test
    fun closedServiceEndsSession() {
        SessionManager(ctx).createSession("1", "REF1")
        // While the flag is set, Notification replies with status "01" and Publishing_Code with a
        // 404. The test expects the screen to sign the user out and open Login.
        Backend.server.setServiceClosed(true)
        val a = launch()
        assertEquals(LoginActivity::class.java.name, waitFor { shadowOf(a).nextStartedActivity }.component!!.className)
        assertNull(SessionManager(ctx).userId)
    }

    @Test
    fun bannersFallBackToSecondNetwork() {
        // Gives both banner networks an ID. The Facebook AdView here posts "No fill" on the main
        // looper, and each slot is then expected to hold a Google AdView.
        AdManager.bannerPlacementId = "fb"
        AdManager.admobUnitId = "am"
        AdManager.interstitialUnitId = "ai"
        val a = launch()
        // Runs the posted "No fill" callbacks, so the swap happens before the check.
        shadowOf(Looper.getMainLooper()).idle()
        for (id in intArrayOf(R.id.lly_ad_top, R.id.lly_ad_bottom)) {
            val l = a.findViewById<LinearLayout>(id)
            assertTrue((0 until l.childCount).any { l.getChildAt(it) is AdView })
        }
        // Unfilled banners leave the screen to its content.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // Both AdView classes here measure at zero height. The Start button must therefore still
        // have a part on screen once the 100 ms of clock time let layout run.
        assertTrue(a.findViewById<View>(R.id.btn_start).getGlobalVisibleRect(Rect()))
    }

    @Test
    fun vpnBlocksNoticesInsteadOfLoading() {
        val a = withVpn { launch() }
        // Checked after withVpn has returned, so the flag must have been stored during creation.
        assertTrue(AdPrefs(a).isNoticesBlocked)
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(a.findViewById<ListView>(R.id.list_news).adapter)
    }

    @Test
    fun startOpensDrawer() {
        val a = launch()
        a.findViewById<View>(R.id.btn_start).performClick()
        // performClick runs the listener at once, so the started activity is recorded without
        // idling.
        assertEquals(DrawerActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    /**
     * Presses back, checks the dialog's text, clicks the given button under exitStatusOf and
     * expects the dialog to close either way. Gives back the activity and the exit status, or null
     * when the process was not asked to end.
     */
    private fun askExit(button: Int): Pair<NotiActivity, Int?> {
        val a = launch()
        a.onBackPressed()
        // The dialog that back just showed. It is null, and the next line throws, if back showed
        // none.
        val d = ShadowDialog.getLatestDialog()
        assertEquals("Do you really want to Exit ?", d.findViewById<TextView>(R.id.txt_dialog_message).text.toString())
        val status = exitStatusOf { d.findViewById<View>(button).performClick() }
        assertFalse(d.isShowing)
        return a to status
    }

    @Test
    fun backOkEnds() {
        val (a, status) = askExit(R.id.btn_dialog_positive)
        // OK both exits the process with status 0 and finishes the activity.
        assertEquals(0, status)
        assertTrue(a.isFinishing)
    }

    @Test
    fun backCancelStays() {
        val (a, status) = askExit(R.id.btn_dialog_negative)
        // Cancel neither exits nor finishes.
        assertNull(status)
        assertFalse(a.isFinishing)
    }
}
