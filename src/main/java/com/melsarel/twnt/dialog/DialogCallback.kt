/*
 * Lets AppAlertDialog run caller code after a button dismisses it.
 */
package com.melsarel.twnt.dialog

/**
 * Run when the dialog button it was given to is pressed.
 */
interface DialogCallback {
    fun onConfirm()
}
