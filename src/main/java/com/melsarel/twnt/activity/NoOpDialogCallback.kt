/*
 * Supplies a DialogCallback whose confirm action does nothing.
 */
package com.melsarel.twnt.activity

import com.melsarel.twnt.dialog.DialogCallback

internal class NoOpDialogCallback : DialogCallback {
    override fun onConfirm() {
        // No operation needed
    }
}
