/*
 * A shared click listener whose onClick ignores every click.
 */
package com.melsarel.twnt.activity

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {

    }
}
