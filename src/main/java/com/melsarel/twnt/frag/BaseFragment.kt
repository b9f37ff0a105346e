/*
 * Base for fragments that must drop their cached views on request.
 */
package com.melsarel.twnt.frag

import android.support.v4.app.Fragment

/**
 * A support Fragment that can drop whatever views it has cached.
 */
abstract class BaseFragment : Fragment() {
    abstract fun clearViewCache()
}
