/*
 * Builds toasts, optionally replacing the default view with a TextView that carries the launcher
 * icon.
 */
package com.melsarel.twnt.toast

import android.content.Context
import android.widget.TextView
import android.widget.Toast

import com.melsarel.twenty.twnty.R

object CustomToast {

    /**
     * A plain toast, or with withIcon one whose view shows the app icon left of the text.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun makeText(context: Context, text: CharSequence, duration: Int, withIcon: Boolean): Toast {
        val toast = Toast.makeText(context, text, duration)
        if (withIcon) {
            val textView = TextView(context)
            textView.text = text
            textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_launcher, 0, 0, 0)
            // Padding values are pixels, not dp, so the spacing changes with screen density.
            textView.compoundDrawablePadding = 16
            textView.setPadding(24, 16, 24, 16)
            // The text is set on the TextView too, because a replaced view does not show the
            // toast's own text.
            toast.view = textView
        }
        return toast
    }
}
