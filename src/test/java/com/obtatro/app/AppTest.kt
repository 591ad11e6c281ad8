/*
 * Shared base for the app's Robolectric tests. The companion starts StandInServer once per class.
 * After each test, two @After methods undo process-wide state: the DataStore delegate's instance,
 * the cached device type and the server's changes. The helpers act as a remote would. press feeds
 * key pairs through the view root, while waitUntil and settle alternate main-looper idling with
 * short real sleeps so work on other threads can finish.
 */
package com.obtatro.app

import android.app.Activity
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewRootImpl
import android.view.Window
import android.widget.TextView
import kotlinx.coroutines.Job
import org.junit.After
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowViewRootImpl
import standin.StandInServer
import unnamed.DeviceTypes

/**
 * Base of the tests: the stand-in server runs on loopback before the application from the
 * manifest is created, so the app's settings point at it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Robolectric makes a new application for each test, so this is read afresh each time rather
     * than stored.
     */
    val app: OBTATROApplication get() = RuntimeEnvironment.getApplication() as OBTATROApplication

    /**
     * DataStore's delegate keeps one instance per process, bound to the first application's files;
     * an edit left waiting for a finished test's main looper would block every later one. Each
     * test's application gets a DataStore of its own.
     */
    @After
    fun dropDataStore() {
        // Reads the static dataStore$delegate field of DataStoreHolderKt by reflection; get(null)
        // works because the field is static.
        val delegate = Class.forName("unnamed.DataStoreHolderKt").getDeclaredField("dataStore\$delegate")
            .apply { isAccessible = true }.get(null)
        delegate.javaClass.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(delegate, null)
    }

    /**
     * Each test starts afresh: its device type is detected again (the app keeps it per process) and
     * the stand-in server drops what a test changed.
     */
    @After
    fun forgetDeviceTypeAndServerChanges() {
        DeviceTypes.cachedDeviceType = null
        StandInServer.reset()
    }

    /** Makes this test's device a TV (it has the leanback feature), as the app detects it. */
    fun onTv() {
        shadowOf(app.packageManager).setSystemFeature("android.software.leanback", true)
        // The cache is cleared after the feature is set, so the next detection sees it even if one
        // already ran in this test.
        DeviceTypes.cachedDeviceType = null
    }

    /**
     * Presses keys on [window] as a remote does: the window has focus and leaves touch mode, and each
     * key goes through its view root, so focus moves as on a device.
     */
    fun press(window: Window, vararg codes: Int) {
        // The decor view's parent is a ViewRootImpl only once the window is attached, as setup()
        // does; otherwise the cast throws.
        val root = window.decorView.parent as ViewRootImpl
        if (!window.decorView.hasWindowFocus()) Shadow.extract<ShadowViewRootImpl>(root).callWindowFocusChanged(true)
        for (code in codes) {
            root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
            root.dispatchInputEvent(KeyEvent(KeyEvent.ACTION_UP, code))
            // Idling after every key lets the focus move or click it caused finish before the next
            // key is sent.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The view that has focus in [window]. */
    fun focused(window: Window): View? = window.decorView.findFocus()

    /** Runs the main looper until [done] holds, letting background work (network, database) finish. */
    fun waitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        // Uses wall-clock time: idle() runs only what is due, and the sleep gives other threads
        // time to work.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // done is tested before the deadline, so a condition that already holds returns at
            // once, even with timeoutMs 0.
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** Waits until the application's start-up jobs (cache clears, prefetch, drive report) are done. */
    fun waitForStartUp() = waitUntil { app.applicationScope.coroutineContext[Job]!!.children.none { it.isActive } }

    /** Lets background work run for [ms], idling the main looper meanwhile. */
    fun settle(ms: Long = 1_000) {
        // Unlike waitUntil, this always spends the full time, for work that leaves nothing to
        // poll.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts (or the hints of empty fields) of the activity's shown text views, in layout order. */
    fun visibleTexts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Walks depth first in child order. A view that isn't VISIBLE drops its whole subtree, and an
     * EditText, being a TextView, gives its text or else its hint.
     */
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
