/*
 * Starts whichever activity the manifest marks as the launcher, with its launch intent, and lets
 * it run for three seconds. It then prints the visible texts and saves the rendered window as a
 * PNG. NATIVE graphics mode makes drawing the decor view produce real pixels, not a blank bitmap.
 * Calling visible() gives the decor view a laid-out width and height, which createBitmap needs.
 */
package com.obtatro.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start under Robolectric (README): the application from the manifest, then the
 * launcher activity, against the stand-in server. Prints the screen's visible texts and writes
 * target/start/screen.png. Run with `-Dtest=StartApp` (it is no test of the suite).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land")
class StartApp : AppTest() {
    @Test
    fun start() {
        // The !! throws if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, launch).setup().visible().get()
        settle(3_000)
        println("== ${type.simpleName}")
        visibleTexts(activity).forEach { println(it) }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/start/screen.png")
        // mkdirs creates target/start when it is missing. A directory that already exists is left
        // as it is.
        out.parentFile!!.mkdirs()
        // PNG is lossless, so the quality value 100 has no effect on the output.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== screenshot: ${out.absolutePath}")
    }
}
