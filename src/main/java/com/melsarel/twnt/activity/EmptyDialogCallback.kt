package com.melsarel.twnt.activity

import com.melsarel.twnt.dialog.DialogCallback

/**
 * A callback whose onConfirm() has no effect, for dialog actions that need no follow-up.
 */
internal class EmptyDialogCallback : DialogCallback {
    override fun onConfirm() {

    }
}
