/*
 * Exercises VodDetailActivity against the server's responses and the cache: detail display,
 * resuming saved progress, automatic next episode, remote control in fullscreen, periodic position
 * saving, favourites and the fullscreen notice. Activities are started with a content_id extra,
 * and helpers wait for playback, seek close to the end and read saved positions straight from
 * CacheDao. Progress lives under keys of the form vod_progress_<contentId>_<episode>, with
 * milliseconds as the string value. Time moves by idling the main looper for a set duration, so
 * save, hide and end-of-file timers fire only when a test advances the clock.
 */
package com.obtatro.app

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodDetailViewModel
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import unnamed.CacheDao
import unnamed.CacheEntity
import unnamed.ContentType
import unnamed.IjkPlayerHelper
import unnamed.SingletonComponentImpl

@Config(shadows = [PlayerSurfaceShadow::class])
class VodDetailTest : AppTest() {
    /**
     * Dependencies are taken from the application's generated component on each access, so the
     * tests read and write the same cache and preferences the activity uses.
     */
    private val component get() = app.generatedComponent() as SingletonComponentImpl
    private val cacheDao get() = component.cacheDaoProvider.get() as CacheDao
    private val prefs get() = component.preferencesManagerProvider.get() as PreferencesManager

    /**
     * Returns the controller, not the activity, so a test can later take the activity through
     * pause, stop and destroy.
     */
    private fun start(id: Long) = Robolectric.buildActivity(
        VodDetailActivity::class.java,
        Intent(app, VodDetailActivity::class.java).putExtra("content_id", id)
    ).setup()

    private fun open(id: Long): VodDetailActivity = start(id).get()

    /** Opens [id] and waits until its preview plays. */
    private fun playing(id: Long): VodDetailActivity =
        open(id).also { a -> waitUntil { IjkPlayerHelper.isPlaying(a.vodIjk) } }

    /** Waits until the player plays the file [name]. */
    private fun waitPlaying(a: VodDetailActivity, name: String) =
        waitUntil { a.vodIjk.controller.sourceUrl?.contains(name) == true && IjkPlayerHelper.isPlaying(a.vodIjk) }

    /** Seeks near the end of the playing file and lets the player's clock run past it. */
    private fun toTheEnd(a: VodDetailActivity) {
        // Seeking to 50 ms before the end and then idling 100 ms lets the player's clock pass the
        // end by about 50 ms, so completion handling runs.
        a.vodIjk.controller.seekTo(a.vodIjk.durationMs - 50)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Null when no entry exists for the key; otherwise the stored string parsed as milliseconds.
     */
    private fun savedMs(key: String) = runBlocking { cacheDao.getByKey(key)?.value?.toLong() }

    @Test
    fun showsTheDetailsFromTheServerAndFinishesOnAnError() {
        val a = open(1001)
        waitUntil { a.binding.tvTitle.text == "战狼" }
        assertEquals(
            listOf("7.2", "2017", "动作", "中国", "导演: 导演2", "演员: 演员甲 / 演员乙", "战狼的剧情简介。"),
            with(a.binding) { listOf(tvRating, tvYear, tvType, tvRegion, tvDirector, tvActors, tvPlot).map { it.text.toString() } }
        )
        assertEquals(View.GONE, a.binding.btnEpisodes.visibility)

        // An id the server does not know makes the activity finish instead of showing an empty
        // page.
        val missing = open(999_999)
        waitUntil { missing.isFinishing }
    }

    @Test
    fun thePreviewResumesTheLastWatchedEpisodeAtItsPosition() {
        runBlocking {
            // Episode 3's entry carries the larger third value, 2_000 against 1_000, and is the
            // one expected to resume, at 120000 ms.
            cacheDao.upsert(CacheEntity("vod_progress_2000_1", "5000", 1_000L))
            cacheDao.upsert(CacheEntity("vod_progress_2000_3", "120000", 2_000L))
        }
        val a = playing(2000)
        assertTrue(a.currentPlayUrl!!.contains("series_2000_3.mp4"))
        val pos = IjkPlayerHelper.getCurrentPositionMs(a.vodIjk)
        // The window allows up to 5 s of playback after the resume point of 120000 ms.
        assertTrue("at $pos", pos in 120_000L..125_000L)
        // 120000 ms is formatted as minutes and seconds, giving 2:00 in the toast.
        assertEquals(app.getString(R.string.vod_continue_play, "2:00"), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theNextEpisodePlaysAtTheEndAndTheLastOneLeavesFullscreen() {
        val a = open(2002).also { waitPlaying(it, "series_2002_1.mp4") }
        a.binding.btnFullscreen.performClick()
        assertTrue(a.fullWindows)
        toTheEnd(a)
        waitPlaying(a, "series_2002_2.mp4")
        assertEquals("三体 - 第2集", a.fullscreenControlsBinding!!.fullscreenTvTitle.text.toString())

        // Each call returns true when it moves on; two calls go from episode 2 to episode 4.
        assertTrue(a.playNextEpisode() && a.playNextEpisode())
        waitPlaying(a, "series_2002_4.mp4")
        toTheEnd(a)
        // The last episode has no next one, so its end leaves fullscreen and the URL stays on
        // episode 4, compared with its path and query stripped.
        waitUntil { !a.fullWindows }
        assertEquals("series_2002_4.mp4", a.currentPlayUrl!!.substringAfterLast('/').substringBefore('?'))
    }

    /** The text of the focused view. */
    private fun focusedText(a: VodDetailActivity) = (focused(a.window) as? TextView)?.text.toString()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun anEpisodePlayedToItsEndStartsFromTheBeginningNextTime() {
        // Without a notice: its 20 s slide would run the 5 s saves before the end.
        StandInServer.overrides["notices.json"] = "[]"
        val first = start(1001)
        val a = first.get().also { a -> waitUntil { IjkPlayerHelper.isPlaying(a.vodIjk) } }
        // DOWN brings focus to 播放, OK on it goes fullscreen.
        press(a.window, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(a.fullWindows)
        toTheEnd(a)
        // A position played to the end is saved as 0, so the next open starts from the beginning.
        waitUntil { !a.fullWindows && savedMs("vod_progress_1001_1") == 0L }
        // The page stays a while (its position is saved every 5 s), then is left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        // The periodic save during those 5 s and the save on leaving must not overwrite the 0 with
        // a position near the end.
        first.pause().stop().destroy()
        settle(300)
        assertEquals(0L, savedMs("vod_progress_1001_1"))
        ShadowToast.reset()
        val b = playing(1001)
        // Under 10 s means playback started from the beginning, and no toast means no resume offer
        // was shown.
        assertTrue(IjkPlayerHelper.getCurrentPositionMs(b.vodIjk) < 10_000L)
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land")
    fun inFullscreenTheRemoteWalksTheControlRowAndOkPauses() {
        onTv()
        // Without a notice: its 20 s slide would run the 8 s hide timer out at once.
        StandInServer.overrides["notices.json"] = "[]"
        val a = playing(2002)
        press(a.window, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(a.fullWindows)
        // Fullscreen opens with focus on 暂停 in the control row; RIGHT moves to 快进, then LEFT and
        // OK pause, and the same button then reads 播放.
        assertEquals("暂停", focusedText(a))
        press(a.window, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals("快进", focusedText(a))
        press(a.window, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_CENTER)
        assertFalse(IjkPlayerHelper.isPlaying(a.vodIjk))
        assertEquals("播放", focusedText(a))
        // With the controls hidden, OK still plays and pauses, and fullscreen stays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9))
        // 9 s exceeds the 8 s hide delay, so the control row is hidden by now.
        assertFalse(a.fullscreenControlsVisible)
        press(a.window, KeyEvent.KEYCODE_DPAD_CENTER)
        assertTrue(IjkPlayerHelper.isPlaying(a.vodIjk) && a.fullWindows)
    }

    @Test
    fun thePositionIsSavedEveryFiveSeconds() {
        val a = playing(1001)
        // After seeking to 60 s, a periodic save within the next 5 s must record at least that
        // position.
        a.vodIjk.controller.seekTo(60_000L)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        waitUntil { (savedMs("vod_progress_1001_1") ?: 0L) >= 60_000L }
    }

    @Test
    fun theFavouriteButtonAddsAndRemovesTheContent() {
        val a = open(1001)
        // The stored state is read after the details arrive; a click before that would race it.
        waitUntil { ViewModelProvider(a)[VodDetailViewModel::class.java].isFavorite.value == false }
        assertEquals("⭐ 收藏", a.binding.btnFavorite.text)
        a.binding.btnFavorite.performClick()
        waitUntil { a.binding.btnFavorite.text == "★ 已收藏" }
        // The MOVIES favourites list holds exactly this title after the first click and is empty
        // after the second.
        assertEquals(listOf("战狼"), runBlocking { prefs.getFavoriteContents(ContentType.MOVIES) }.map { it.name })
        a.binding.btnFavorite.performClick()
        waitUntil { a.binding.btnFavorite.text == "⭐ 收藏" }
        assertTrue(runBlocking { prefs.getFavoriteContents(ContentType.MOVIES) }.isEmpty())
    }

    @Test
    fun theFullscreenNoticeShows() {
        val a = playing(1001)
        a.binding.btnFullscreen.performClick()
        val notice = a.fullscreenControlsBinding!!.fullscreenMarqueeNotice
        waitUntil { notice.visibility == View.VISIBLE }
        assertEquals("点播公告：本周新片上线", notice.text.toString())
    }
}
