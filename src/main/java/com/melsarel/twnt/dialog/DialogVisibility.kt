package com.melsarel.twnt.dialog

/**
 * Whether a dialog's icon is shown; without setIcon it stays hidden.
 */
enum class DialogVisibility { Visible }
