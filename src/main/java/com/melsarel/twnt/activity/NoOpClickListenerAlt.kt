/*
 * A second shared click listener whose onClick also ignores clicks.
 */
package com.melsarel.twnt.activity

import android.view.View

internal object NoOpClickListenerAlt : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
