package com.melsarel.twnt

import com.melsarel.twnt.activity.LoginActivity
import com.melsarel.twnt.activity.Splash
import com.melsarel.twnt.helper.AdManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashTest {
    @Before
    fun setUp() = Backend.server.reset()

    @Test
    fun loadsAdCodesThenOpensLogin() {
        val splash = Robolectric.buildActivity(Splash::class.java).setup().get()
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals("FB_BANNER_PLACEMENT_1", AdManager.bannerPlacementId)
        assertEquals(Backend.url + "/", AdManager.logTag)
    }
}

