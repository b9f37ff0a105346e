package com.melsarel.twnt.dialog

/**
 * The window animation a dialog enters and leaves with.
 */
enum class DialogAnimation { SIDE, POP, SLIDE }
