package com.melsarel.twnt.activity

import com.melsarel.twnt.dialog.DialogCallback

/**
 * A callback whose onConfirm() has no effect, passed for the drawer logout dialog.
 */
internal class EmptyLogoutCallback : DialogCallback {
    override fun onConfirm() {

    }
}
