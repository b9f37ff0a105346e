/*
 * Holds the helpers all the tests share. Backend starts a single BackendServer per JVM, and each
 * test class reloads its data. waitFor polls the main looper, since replies from the server's
 * threads are only delivered when it runs. withVpn, tapDrawerRow and exitStatusOf fake a VPN
 * interface, a finger tap and a process exit for the code they wrap.
 */
package com.melsarel.twnt

import android.os.Looper
import com.melsarel.twnt.backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** The backend stand-in, started once at the URL the build compiled into native-lib. */
object Backend {
    /**
     * Reading a missing property gives null here, so initializing Backend fails unless the build
     * sets backend.url.
     */
    val url: String = System.getProperty("backend.url")
    /**
     * Started on first access and shared by every test in the JVM. No test here ever stops it.
     */
    val server: BackendServer by lazy { BackendServer.start(url, Paths.get("stubs/backend/backend-data.json")) }
}

/** Runs the main looper until [get] gives a value, as the app's network replies land there. */
fun <T> waitFor(get: () -> T?): T {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        // Throws IllegalStateException("timed out") once 15 seconds have passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** Runs [block] while the host lists an up "tun0" interface, as a VPN does. */
fun <T> withVpn(block: () -> T): T {
    // NetworkInterface is a final class, and mocking it, like mocking its static method, needs
    // Mockito's inline mock maker.
    val tun = org.mockito.Mockito.mock(java.net.NetworkInterface::class.java)
    org.mockito.Mockito.`when`(tun.isUp).thenReturn(true)
    org.mockito.Mockito.`when`(tun.name).thenReturn("tun0")
    // The static mock lasts only inside use; even the return closes it first. Code that checks
    // interfaces after block returns, on any thread, sees the real ones again.
    org.mockito.Mockito.mockStatic(java.net.NetworkInterface::class.java).use {
        // tun0 is the only interface listed, so the code sees no others.
        it.`when`<Any> { java.net.NetworkInterface.getNetworkInterfaces() }.thenReturn(java.util.Collections.enumeration(listOf(tun)))
        return block()
    }
}

/** Taps this drawer's row [position] the way a finger does: down, then up, on that row. */
fun com.melsarel.twnt.activity.DrawerActivity.tapDrawerRow(position: Int) {
    val list = recyclerView
    // Scrolling first makes the list bind the row, so a view holder exists for it.
    list.scrollToPosition(position)
    shadowOf(Looper.getMainLooper()).idle()
    // The !! throws if the row still has no view holder after scrolling and idling.
    val row = list.findViewHolderForAdapterPosition(position)!!.itemView
    // The row's middle in list coordinates; for a row with top 100 and bottom 148, y is 124.
    val y = (row.top + row.bottom) / 2f
    for (action in intArrayOf(android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP)) {
        // Both events carry time 0 and the same point, so the list sees a tap rather than a drag
        // and runs its own touch handling.
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, row.width / 2f, y, 0))
    }
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * A SecurityException subtype, so checkExit can throw it, carrying the exit status back to
 * exitStatusOf.
 */
private class ExitCaught(val status: Int) : SecurityException()

/** Runs [block], in which the app ends its process; gives the exit status, or null if it did not exit. */
fun exitStatusOf(block: () -> Unit): Int? {
    /**
     * checkPermission is empty, so every other check passes and only exit is stopped. On Java 18
     * and later, setSecurityManager throws unless the JVM runs with java.security.manager=allow.
     */
    System.setSecurityManager(object : SecurityManager() {
        override fun checkPermission(perm: java.security.Permission) {}
        override fun checkExit(status: Int) = throw ExitCaught(status)
    })
    try {
        block()
        return null
    } catch (e: ExitCaught) {
        return e.status
    } finally {
        // Removed on every path, so exits outside exitStatusOf are not caught.
        System.setSecurityManager(null)
    }
}
