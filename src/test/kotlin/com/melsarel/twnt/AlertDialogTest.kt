/*
 * Checks AppAlertDialog under Robolectric. setUp starts a LoginActivity to host the dialog and
 * shows one with all four texts and a recording callback for each button. One test reads the texts
 * back from the layout. The other two click a button and expect the dialog to be gone and only
 * that button's tag recorded.
 */
package com.melsarel.twnt

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.dialog.AppAlertDialog
import com.melsarel.twnt.dialog.DialogCallback
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** AppAlertDialog shows what it is given and runs only the pressed button's callback. */
@RunWith(RobolectricTestRunner::class)
class AlertDialogTest {
    /**
     * Tags of the callbacks that ran, in order. JUnit makes a fresh instance per test, so the list
     * starts empty each time.
     */
    private val ran = mutableListOf<String>()
    private lateinit var d: Dialog

    private fun cb(s: String) = object : DialogCallback {
        override fun onConfirm() { ran += s }
    }

    @Before
    fun setUp() {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        d = AppAlertDialog.AlertDialogBuilder(a).setTitle("T").setMessage("M").setPositiveText("P").setNegativeText("N")
            .setPositiveCallback(cb("p")).setNegativeCallback(cb("n")).show()
    }

    @Test
    fun showsWhatItWasGiven() {
        assertTrue(d.isShowing)
        val ids = listOf(R.id.txt_dialog_title, R.id.txt_dialog_message, R.id.btn_dialog_positive, R.id.btn_dialog_negative)
        assertEquals(listOf("T", "M", "P", "N"), ids.map { d.findViewById<TextView>(it).text.toString() })
    }

    private fun press(id: Int, want: String) {
        d.findViewById<View>(id).performClick()
        // Comparing with a one-element list shows that the other callback did not also run.
        assertEquals(listOf(want), ran)
        assertFalse(d.isShowing)
    }

    @Test
    fun positiveRunsItsOwnCallback() = press(R.id.btn_dialog_positive, "p")

    @Test
    fun negativeRunsItsOwnCallback() = press(R.id.btn_dialog_negative, "n")
}
