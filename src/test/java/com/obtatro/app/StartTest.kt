/*
 * Covers the application start under Robolectric: injection into the application and AuthActivity,
 * the first bootstrap log lines, the drive report the server receives, and the recorded
 * security-check result. Tests that assert on shared static state, StandInServer.driveReports and
 * SecurityState.lastResult, reset it on their very first line, so nothing written earlier gets
 * mixed into what they check. The start works asynchronously, so its results are polled with
 * waitUntil rather than read at once.
 */
package com.obtatro.app

import android.view.View
import com.obtatro.app.ui.auth.AuthActivity
import com.obtatro.app.util.FileLogUtil
import com.obtatro.app.util.SecurityState
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.experimental.LazyApplication
import standin.StandInServer
import unnamed.DeviceIdentifier
import unnamed.SingletonComponentImpl

/**
 * J1, the start (issues 2 and 13). The application is created when a test first touches it, so a
 * test can clear the static state that the start writes to before the start runs.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest : AppTest() {

    @Test
    fun applicationInjectsItsRepositoriesAndAuthActivityOpensWithItsViews() {
        // setup() takes the activity through create, start and resume, so its views and injected
        // fields exist before the assertions below.
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        assertTrue(app.generatedComponent() is SingletonComponentImpl)
        assertNotNull(app.driveReportRepository)
        assertNotNull(app.epgRepository)
        // The activity gets the application's singletons, not copies.
        assertSame(app.liveRepository, activity.liveRepository)
        assertSame(app.vodRepository, activity.vodRepository)
        listOf(R.id.etAuthCode, R.id.btnSubmit, R.id.btnExit, R.id.cardAuthCode, R.id.buttonContainer,
            R.id.progressContainer, R.id.progressBar, R.id.tvDownloadStatus, R.id.tvProgressPercent, R.id.tvError)
            .forEach { assertNotNull(activity.findViewById<View>(it)) }
    }

    @Test
    fun startWritesTheFirstLogLinesWhereTheLogPathsSay() {
        val internal = File(app.filesDir, "logs")
        waitUntil { File(internal, "bootstrap.log").length() > 0 }
        // Only lines beginning with "/" are taken as directories, so any other text in the
        // returned string is dropped; the external directory is expected first, then the internal
        // one.
        val dirs = FileLogUtil.getUserVisibleLogPaths(app).lines().filter { it.startsWith("/") }
        assertEquals(listOf(File(app.getExternalFilesDir(null), "logs"), internal), dirs.map(::File))
        dirs.forEach { assertTrue(File(it, "bootstrap.log").readText().contains("FileLogUtil init")) }
    }

    @Test
    fun driveReportReachesTheStandInWithTheSerialNumberAndAddress() {
        StandInServer.driveReports.clear()
        val serialNumber = DeviceIdentifier.getDeviceId(app)
        waitUntil { StandInServer.driveReports.isNotEmpty() }
        // single() fails unless exactly one report arrived after the clear above.
        val report = StandInServer.driveReports.single()
        assertEquals(serialNumber, report["serialNumber"])
        // The address comes from the lookup that the setting obtatro.ip_lookup_url points at.
        assertEquals("127.0.0.1", report["ipAddress"])
    }

    @Test
    fun failedSecurityCheckIsRecordedAndStopsNothing() {
        SecurityState.lastResult.set(null)
        val activity = Robolectric.buildActivity(AuthActivity::class.java).setup().get()
        val form = activity.findViewById<View>(R.id.cardAuthCode)
        // Both conditions are awaited: the result alone could be set before the form shows, and a
        // visible form is what shows the failed check blocked nothing.
        waitUntil { SecurityState.lastResult.get() != null && form.visibility == View.VISIBLE }
        // Under Robolectric the app has no signing certificate: the check fails.
        assertFalse(SecurityState.lastResult.get()!!.isSecure)
    }
}
