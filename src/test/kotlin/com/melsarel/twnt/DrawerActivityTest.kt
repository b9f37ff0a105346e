/*
 * Drives DrawerActivity under Robolectric against the Backend stub. setUp points AdManager at the
 * stub, sets the link addresses from the publishing section of stubs/backend/backend-data.json,
 * sets the interstitial ids and launches the activity with a saved session. Tests tap rows through
 * tapDrawerRow and check the next started Intent, the fragment in flContent and the action-bar
 * title. Rows 0 to 3 swap fragments; rows 4, 5, 6 and 8 open pages, row 7 shares and row 9 logs
 * out.
 */
package com.melsarel.twnt

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.view.View
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.DrawerActivity
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.activity.NotiActivity
import com.melsarel.twnt.frag.GroupFragment
import com.melsarel.twnt.frag.HistoryFragment
import com.melsarel.twnt.frag.RechargeFragment
import com.melsarel.twnt.frag.myWorkFragment
import com.melsarel.twnt.helper.AdManager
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** DrawerActivity: its rows, logout and Back. */
@RunWith(RobolectricTestRunner::class)
class DrawerActivityTest {
    private val ctx get() = RuntimeEnvironment.getApplication()
    /**
     * A relative path, so the file is found only when the working directory contains
     * stubs/backend.
     */
    private val links = JSONObject(File("stubs/backend/backend-data.json").readText()).getJSONObject("publishing")
    private lateinit var a: DrawerActivity

    @Before
    fun setUp() {
        AdManager.baseUrl = Backend.url + "/"
        Backend.server.reset()
        AdManager.subscribeUrl = links.getString("subscribe")
        AdManager.telegramUrl = links.getString("JoinTelegram")
        AdManager.privacyUrl = links.getString("Privacy")
        // Rows 0 to 3 then run AdManager's interstitial and, with no fill, its fallback.
        AdManager.interstitialPlacementId = "fb"
        AdManager.interstitialUnitId = "am"
        launch()
    }

    private fun launch() {
        // The session is saved before the activity is built, because the share row reads REF1 from
        // it and logout must turn it to null.
        SessionManager(ctx).createSession("1", "REF1")
        a = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
    }

    /**
     * Each call takes the next started intent off Robolectric's record, so a second call returns
     * the following one, or null when none is left.
     */
    private fun next() = shadowOf(a).nextStartedActivity

    private fun frag() = a.supportFragmentManager.findFragmentById(R.id.flContent)!!

    @Test
    fun opensOnMyTask() = assertTrue(frag() is myWorkFragment)

    @Test
    fun rowsSwapFragmentAndTitle() {
        // Row 0 comes last, so the loop also covers returning to My Task from another fragment,
        // since the activity opens there already.
        for ((row, title, cls) in listOf(Triple(1, "Recharge", RechargeFragment::class), Triple(2, "Paytm History", HistoryFragment::class),
                Triple(3, "My Chain", GroupFragment::class), Triple(0, "My Task", myWorkFragment::class))) {
            a.tapDrawerRow(row)
            assertEquals(title, a.supportActionBar!!.title)
            assertEquals(cls.java, frag().javaClass)
        }
    }

    @Test
    fun linkRowsOpenTheirPages() {
        for ((row, url) in listOf(4 to links.getString("subscribe"), 5 to links.getString("JoinTelegram"), 8 to links.getString("Privacy"),
                6 to "https://play.google.com/store/apps/details?id=com.melsarel.twenty.twnty")) {
            a.tapDrawerRow(row)
            val i = next()
            assertEquals(Intent.ACTION_VIEW, i.action)
            assertEquals(url, i.dataString)
        }
    }

    @Test
    fun linkRowsOfflineWarn() {
        // With the default network inactive, each link row must only toast and start nothing.
        shadowOf(ctx.getSystemService(ConnectivityManager::class.java)).setDefaultNetworkActive(false)
        for (row in intArrayOf(4, 5, 8)) {
            // Reset for each row, so the toast read is the one from this row and not one left from
            // the row before.
            ShadowToast.reset()
            a.tapDrawerRow(row)
            assertNull(next())
            assertEquals("No internet connection", ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun shareOffersReferralCode() {
        a.tapDrawerRow(7)
        val i = next()
        assertEquals(Intent.ACTION_CHOOSER, i.action)
        assertTrue(i.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("REF1"))
    }

    @Test
    fun logoutAsksThenEndsSession() {
        // Both the drawer row and the separate logout view are checked. launch runs again for
        // each, because the first pass finishes the activity.
        for (ask in listOf({ a.tapDrawerRow(9) }, { a.findViewById<View>(R.id.lly_logout).performClick() })) {
            launch()
            ask()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_positive).performClick()
            // Idling the main looper lets anything posted by the click run before the session and
            // the next intent are checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertNull(SessionManager(ctx).userId)
            assertEquals(LoginActivity::class.java.name, next().component!!.className)
            assertTrue(a.isFinishing)
        }
    }

    /**
     * Drawer opening and closing animate, so this advances the clock twenty times in 50 ms steps,
     * one second in all. It also draws the window at each step so the drag animation keeps moving.
     */
    private fun settle() = repeat(20) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        a.window.decorView.draw(Canvas(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888)))
    }

    @Test
    fun backClosesOpenDrawerElseOpensNotices() {
        val d = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        d.openDrawer(GravityCompat.START)
        settle()
        assertTrue(d.isDrawerOpen(GravityCompat.START))
        a.onBackPressed()
        settle()
        assertFalse(d.isDrawerOpen(GravityCompat.START))
        // The first Back only closes the drawer: nothing starts and the activity stays. The second
        // Back opens NotiActivity and finishes.
        assertNull(next())
        assertFalse(a.isFinishing)
        a.onBackPressed()
        assertEquals(NotiActivity::class.java.name, next().component!!.className)
        assertTrue(a.isFinishing)
    }
}
