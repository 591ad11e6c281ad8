package com.obtatro.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * Base of the tests: the stand-in server runs on loopback before the application from the
 * manifest is created, so the app's settings point at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: OBTATROApplication get() = RuntimeEnvironment.getApplication() as OBTATROApplication

    /**
     * DataStore's delegate keeps one instance per process, bound to the first application's files;
     * an edit left waiting for a finished test's main looper would block every later one. Each
     * test's application gets a DataStore of its own.
     */
    @After
    fun dropDataStore() {
        val delegate = Class.forName("unnamed.DataStoreHolderKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /** Runs the main looper until [done] holds, letting background work (network, database) finish. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Waits until the application's start-up jobs (cache clears, prefetch, drive report) are done. */
    fun waitForStartUp() = waitUntil { app.applicationScope.coroutineContext[Job]!!.children.none { it.isActive } }

    /** Lets background work run for [ms], idling the main looper meanwhile. */
    fun settle(ms: Long = 1_000) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts (or the hints of empty fields) of the activity's shown text views, in layout order. */
    fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        view is TextView && !view.hint.isNullOrBlank() -> listOf(view.hint.toString())
        else -> emptyList()
    }

    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            StandInServer.start()
        }
    }
}
