/*
 * Drives the screens the drawer opens, with user 1 signed in and a fresh DrawerActivity built in
 * setUp. tapDrawerRow opens drawer rows 1, 2 and 3. rows reads every row of a list into the texts
 * of the given view IDs, in that order. post calls the server directly, bypassing the UI, to add
 * or read data. Server data is reloaded before each test, so a step or recharge from one test is
 * gone in the next.
 */
package com.melsarel.twnt

import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.DrawerActivity
import com.melsarel.twnt.activity.IndTwentyActivity
import com.melsarel.twnt.helper.AdManager
import com.melsarel.twnt.helper.SessionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL
import java.time.LocalDate

/** Task step, Recharge, History and Group as the drawer hosts them. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * Built anew in setUp for every test, after the session exists.
     */
    private lateinit var a: DrawerActivity

    @Before
    fun setUp() {
        Backend.server.reset()
        AdManager.baseUrl = Backend.url + "/"
        SessionManager(RuntimeEnvironment.getApplication()).createSession("1", "REF1")
        a = Robolectric.buildActivity(DrawerActivity::class.java).setup().get()
    }

    /**
     * Waits for tv_rem_imp to leave its "-" placeholder and returns its text. It also serves just
     * to wait for the first load.
     */
    private fun remImp(d: DrawerActivity) = waitFor { d.findViewById<TextView>(R.id.tv_rem_imp).text.toString().takeIf { it != "-" } }

    private fun recharge(n: String, amt: String) {
        // The form's fields are looked up only after the tap, which puts them on screen.
        a.tapDrawerRow(1)
        a.findViewById<EditText>(R.id.edt_recharge_number).setText(n)
        a.findViewById<EditText>(R.id.edt_recharge_amount).setText(amt)
        a.findViewById<android.view.View>(R.id.btn_recharge).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The body q, such as "userId=1", makes this a POST, which the server parses as a form.
     * Reading inputStream throws on a 404, so only paths the server answers work here.
     */
    private fun post(p: String, q: String) = (URL(Backend.url + "/Neptune/rtg_hhj/" + p).openConnection() as HttpURLConnection).run {
        doOutput = true
        outputStream.use { it.write(q.toByteArray()) }
        inputStream.reader().readText()
    }

    private fun rows(row: Int, list: Int, vararg ids: Int): List<List<String>> {
        a.tapDrawerRow(row)
        val l = a.findViewById<ListView>(list)
        // Waits only until an adapter exists; the rows are then read from whatever it holds.
        val ad = waitFor { l.adapter }
        return (0 until ad.count).map { i -> ad.getView(i, null, l).let { v -> ids.map { v.findViewById<TextView>(it).text.toString() } } }
    }

    @Test
    fun taskStepLowersCounter() {
        // Waits for the first load, so the step below starts from user 1's 3 remaining views.
        remImp(a)
        // Built directly, without a Start tap. The server's step finds VwLeft at 3, the first
        // counter above zero in STEPS, lowers it to 2 and replies "View done, 2 left".
        val t = Robolectric.buildActivity(IndTwentyActivity::class.java).setup().get()
        assertEquals("View done, 2 left", waitFor { t.findViewById<TextView>(R.id.txt_step_result).text.toString().takeIf { it.isNotEmpty() } })
        // A second DrawerActivity loads the counters again from the server, which kept the
        // decrement, so the counter reads 2.
        assertEquals("2", remImp(Robolectric.buildActivity(DrawerActivity::class.java).setup().get()))
    }

    @Test
    fun rechargeSendsRequest() {
        recharge("9000000001", "30")
        assertEquals("Recharge request sent", waitFor { ShadowToast.getTextOfLatestToast() })
        // Recharge adds its fields in the order status, amount, number, date, and Gson keeps that
        // order. The substring check relies on it.
        assertTrue(post("History", "userId=1").contains("\"amount\":\"30\",\"number\":\"9000000001\""))
    }

    @Test
    fun rechargeNeedsBothFields() {
        // An empty amount. The expected text differs from the server's "Enter the number and the
        // amount", so this toast must come from the screen itself.
        recharge("9000000001", "")
        assertEquals("Enter number and amount", ShadowToast.getTextOfLatestToast())
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        // Still a single toast after waiting and idling, so no reply added a second one.
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun historyListsRechargesWithNewOnePending() {
        // Adds a recharge straight through the server. It is stored with status "false" and
        // today's date, and the test expects it last in the list, shown as Pending.
        post("Recharge", "userId=1&number=9000000001&amount=30")
        assertEquals(listOf(
            listOf("Success", "50 Rs", "9876543210", "2024-05-01"),
            listOf("Pending", "20 Rs", "9876543210", "2024-05-03"),
            listOf("Pending", "30 Rs", "9000000001", LocalDate.now().toString())),
            rows(2, R.id.list_history, R.id.txt_status, R.id.txt_amount, R.id.txt_number, R.id.txt_date))
    }

    @Test
    fun groupListsChainMembers() {
        // Members are the users whose referredBy equals user 1's referral code. Each member's
        // count is how many users that member referred in turn; for the first member here it is 1.
        assertEquals(listOf(listOf("9123456780", "Ravi Kumar", "1", "2"), listOf("9988776655", "Meena Das", "0", "3")),
            rows(3, R.id.list_group, R.id.txt_number, R.id.txt_name, R.id.txt_count, R.id.txt_id))
    }
}
