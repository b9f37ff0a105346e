package com.melsarel.twnt

import android.widget.ListView
import com.melsarel.twenty.twnty.R
import com.melsarel.twnt.activity.NotiActivity
import com.melsarel.twnt.helper.AdManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotiActivityTest {
    @Before
    fun setUp() {
        Backend.server.reset()
        AdManager.logTag = Backend.url + "/"
    }

    @Test
    fun noticesFillTheList() {
        val activity = Robolectric.buildActivity(NotiActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.list_news)
        waitFor { list.adapter }
        assertEquals(2, list.adapter.count)
    }
}
