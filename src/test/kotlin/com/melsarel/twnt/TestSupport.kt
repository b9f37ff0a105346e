package com.melsarel.twnt

import android.os.Looper
import com.melsarel.twnt.backend.BackendServer
import org.robolectric.Shadows.shadowOf
import java.nio.file.Paths

/** The backend stand-in, started once at the URL the build compiled into native-lib. */
object Backend {
    val url: String = System.getProperty("backend.url")
    val server: BackendServer by lazy { BackendServer.start(url, Paths.get("stubs/backend/backend-data.json")) }
}

/** Runs the main looper until [get] gives a value, as the app's network replies land there. */
fun <T> waitFor(get: () -> T?): T {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        get()?.let { return it }
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}
