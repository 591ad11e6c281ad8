/*
 * Runs AuthActivity against StandInServer. Each case is judged by whether the code form is shown,
 * the visible error text and the requests the server logged. A stored code, an upgrade.xml
 * override or a base URL at a closed port decides which start-up path the screen takes.
 */
package com.obtatro.app

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.ui.auth.AuthActivity
import com.obtatro.app.ui.auth.AuthViewModel
import java.net.ServerSocket
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.AuthState
import unnamed.AuthValidating

/** J2, authorization against the licence stand-in (which refuses every code), and J3, the upgrade check. */
class AuthTest : AppTest() {

    // Overrides and requests are static: none is taken from, or left to, another test.
    @Before
    @After
    fun clearServer() = StandInServer.reset()

    private fun open(): AuthActivity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()

    private fun AuthActivity.formShown() = findViewById<View>(R.id.cardAuthCode).visibility == View.VISIBLE

    /**
     * Null unless tvError is VISIBLE, so error text left on a hidden view doesn't count.
     */
    private fun AuthActivity.error() = findViewById<TextView>(R.id.tvError).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /** Opens the screen, waits for the form and submits [code]. */
    private fun submit(code: String): AuthActivity = open().apply {
        waitUntil { formShown() }
        findViewById<EditText>(R.id.etAuthCode).setText(code)
        findViewById<View>(R.id.btnSubmit).performClick()
    }

    private fun verifyRequests() = StandInServer.requests.filter { it.path == "auth/verify" }

    @Test
    fun emptyCodeIsRefusedOnScreen() {
        val activity = submit("   ")
        assertEquals("请输入授权码", activity.error())
        assertTrue(verifyRequests().isEmpty())
    }

    @Test
    fun codeRefusedByTheLicenceServerShowsItsMessageAndTheFormStays() {
        // The surrounding spaces are trimmed, so the server receives "ABC-123".
        val activity = submit(" ABC-123 ")
        waitUntil { activity.error() == "授权码无效" }
        assertEquals("ABC-123", verifyRequests().single().form["code"])
        assertTrue(activity.formShown())
        // A refused code isn't stored: a new PreferencesManager over the app's storage still reads
        // null.
        assertNull(PreferencesManager(app, Gson()).getAuthCode())
    }

    @Test
    fun exitFinishes() {
        val activity = open()
        activity.findViewById<View>(R.id.btnExit).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun storedCodeIsCheckedAndItsRefusalShowsTheForm() {
        PreferencesManager(app, Gson()).setAuthCode("STORED-1")
        val activity = open()
        waitUntil { activity.error() == "授权码无效" && activity.formShown() }
        assertEquals("STORED-1", verifyRequests().single().form["code"])
    }

    @Test
    fun storedCodeIsTriedFiveTimesWhileTheServerCannotBeReached() {
        PreferencesManager(app, Gson()).setAuthCode("STORED-2")
        // Port 0 gets a free port and the socket closes at once, so nothing listens there and
        // every request fails to connect.
        val stopped = ServerSocket(0).use { it.localPort }
        // The app takes its base URL from this property; finally calls StandInServer.start() again
        // for the tests that follow.
        System.setProperty("obtatro.base_url", "http://localhost:$stopped/")
        try {
            val activity = open()
            val states = mutableListOf<AuthState>()
            // observeForever has no lifecycle owner to pause it, so it records every state
            // delivered while the test runs.
            ViewModelProvider(activity)[AuthViewModel::class.java].authState.observeForever { states += it }
            // The tries are 3 s apart (coroutine delays on the main looper).
            waitUntil {
                // Each pass moves the looper's clock by one 3 s gap, so the delayed retries fire
                // without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
                activity.formShown()
            }
            assertEquals("验证超时，请重试", activity.error())
            // Attempts are numbered from 1 and come in order, five in all, with none repeated.
            assertEquals((1..5).toList(), states.filterIsInstance<AuthValidating>().map { it.attempt })
        } finally {
            StandInServer.start()
        }
    }

    @Test
    fun upgradeForThisVersionOpensTheUpgradeDialogWithItsOptions() {
        // The <data> form of the list; of the upgrades from 1.4.0 the highest is offered.
        fun entry(from: String, to: String) =
            "<upgrade><originalVersion>$from</originalVersion><upgradeVersion>$to</upgradeVersion><upgradeUrl>{base}media/$to.apk</upgradeUrl></upgrade>"
        // Two entries start at 1.4.0, with 1.10.0 listed before 1.9.1. Offering 1.10.0 shows the
        // versions compare part by part as numbers, since as text "1.9.1" would sort higher. The
        // 1.3.0 entry is for another version.
        StandInServer.overrides["upgrade.xml"] = "<data>${entry("1.4.0", "1.10.0")}${entry("1.4.0", "1.9.1")}${entry("1.3.0", "2.0.0")}</data>"
        val activity = open()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("UpgradeDialog") != null }
        val dialog = activity.supportFragmentManager.findFragmentByTag("UpgradeDialog") as DialogFragment
        // Not cancelable, so back or a touch outside cannot dismiss it into the form.
        assertFalse(dialog.isCancelable)
        val list = dialog.dialog!!.findViewById<RecyclerView>(R.id.dialog_tv_recycler)
        // The rows may be bound after the dialog exists, so the test waits for both.
        waitUntil { list.childCount == 2 }
        assertEquals(listOf("立即升级到 1.10.0", "退出"), (0 until 2).map { (list.getChildAt(it) as TextView).text.toString() })
        assertFalse(activity.formShown())
    }

    @Test
    fun noUpgradeForThisVersionLeadsToTheForm() {
        // The stand-in's list holds an upgrade from 1.3.0 only.
        val activity = open()
        waitUntil { activity.formShown() }
        assertNull(activity.supportFragmentManager.findFragmentByTag("UpgradeDialog"))
        // The check answered (a failed check toasts before it leads on).
        assertTrue(StandInServer.requests.any { it.path == "upgrade.xml" })
        assertNull(ShadowToast.getLatestToast())
    }
}
