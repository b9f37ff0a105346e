/*
 * Plays the app from its launch intent through every screen it opens by itself. Each pass builds
 * the activity for the current intent and lets layout run. It then draws the window into a PNG and
 * polls up to 5 seconds for the next activity the screen starts. The walk ends on the first screen
 * that starts nothing within that time.
 */
package com.melsarel.twnt

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as a launcher does (the README's start command): the manifest's launcher activity,
 * then each activity it starts, with the backend stand-in running; a PNG of each screen goes to
 * target/screens.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // Reading the lazy property only starts the server before the first screen makes a call;
        // no data is reset here.
        Backend.server
        val app = RuntimeEnvironment.getApplication()
        var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var step = 0
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            // Passing the intent gives each activity the extras its predecessor set.
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // Layout passes wait for the next frame, and the paused clock only moves when told.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // The counter numbers the files from 1 in the order screens appeared, so they sort in
            // that order.
            val png = File("target/screens/${++step}-${type.simpleName}.png")
            snapshot(activity, png)
            println("Screen $step: ${type.simpleName} -> $png")
            val end = System.currentTimeMillis() + 5000
            intent = null
            // nextStartedActivity is consumed when read. Each pass idles first so that replies can
            // start something, then sleeps 20 ms for the server's threads.
            while (intent == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                intent = shadowOf(activity).nextStartedActivity
                Thread.sleep(20)
            }
        }
        println("The app waits on its last screen for the user.")
    }

    private fun snapshot(activity: Activity, png: File) {
        val view = activity.window.decorView
        // Uses the laid-out window size: 360x640 dp at xhdpi (2x), so 720x1280 pixels. A view
        // never laid out has width 0, and createBitmap throws on that.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Creates target/screens on first use.
        png.parentFile.mkdirs()
        // PNG is lossless, so the quality value of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
