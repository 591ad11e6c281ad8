/*
 * Builds suspend blocks, each returned as a lambda and run later by whoever launches it: resetting
 * and retrying authorization, resuming live playback, writing one preference, clearing the cache,
 * and timing the fullscreen notice. The live-resume block is the involved one. It waits for any
 * pending background stop, then reloads the current channel or reapplies player settings. It
 * restarts the player under the shared player lock, syncs the net-speed overlay and may refresh
 * EPG data. The notice block hides the notice after 20 seconds and reloads it 300 seconds after
 * that.
 */
package unnamed

import com.obtatro.app.ui.auth.AuthViewModel
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.settings.SettingsActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import android.view.View
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Resetting retryCount to 0 before verifying makes every explicit retry start a fresh attempt
 * sequence instead of continuing from the count left by earlier failures.
 */
fun retryAuthorizationBlock(viewModel: AuthViewModel): suspend CoroutineScope.() -> Unit = {
    viewModel.retryCount = 0
    viewModel.verifyAuthorizationWithRetry()
}

fun resumeLivePlaybackBlock(activity: LiveActivity): suspend CoroutineScope.() -> Unit = {
    activity.stopPlaybackForBackgroundJob?.join()
    val stoppedForBackground = activity.stoppedPlaybackForBackground
    if (stoppedForBackground) {
        // The flag is cleared right away so a later resume does not reload the stream a second
        // time.
        activity.stoppedPlaybackForBackground = false
        val channel = activity.currentChannel
        // An empty or invalid URL skips the reload, leaving the player without a new source.
        if (channel != null && channel.url.length > 0 && activity.isValidPlayUrl(channel.url)) {
            activity.loadMediaSource(channel.url)
        }
    }

    activity.resetLiveIdleExitTimer()
    if (!stoppedForBackground) {
        // When playback was not stopped, a true result from applying settings forces a reload of
        // the current URL; after a background stop the call passes false, because the stream was
        // already reloaded above when its URL was valid.
        if (activity.applyLivePlayerSettings(true)) {
            val url = activity.currentChannel?.url
            if (url != null && activity.isValidPlayUrl(url)) {
                activity.loadMediaSource(url)
            }
        }
    } else {
        activity.applyLivePlayerSettings(false)
    }

    if (activity.playerCreated && !activity.liveIjkPlayer.controller.isPlaying() && activity.currentChannel != null) {
        val player = activity.liveIjkPlayer.controller
        // Start runs under PlayerLock.lock so it cannot interleave with other code that
        // synchronizes on the same lock around the player.
        synchronized(PlayerLock.lock) {
            player.start()
        }
    }

    if (activity.settingsPrefs.getBoolean("live_show_net_speed", false)) {
        activity.handler.post(activity.netSpeedRunnable)
    } else {
        activity.handler.removeCallbacks(activity.netSpeedRunnable)
        activity.binding.netSpeedView.visibility = View.GONE
    }

    if (activity.channelId > 0L && !stoppedForBackground && activity.supportsLiveBottomOsd()) {
        activity.viewModel.refreshEpgForChannel(activity.channelId)
    }
}

/**
 * Writes the given value under the pinGraceWindowMinutes key in the MutablePreferences passed to
 * the block.
 */
fun storeIntPreferenceBlock(value: Int): suspend (androidx.datastore.preferences.core.MutablePreferences) -> Unit = { editor ->
    editor.set(PreferenceKeys.pinGraceWindowMinutes, value)
}

fun clearCacheBlock(activity: SettingsActivity): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.IO) { StartupJob(0, activity.application as com.obtatro.app.OBTATROApplication).run() }
    Toast.makeText(activity, "缓存已清除", Toast.LENGTH_SHORT).show()
}

fun hideFullscreenNoticeBlock(activity: VodDetailActivity): suspend CoroutineScope.() -> Unit = {
    delay(20000L)
    activity.fullscreenNoticeAnimator?.cancel()
    activity.fullscreenNoticeAnimator = null
    activity.fullscreenControlsBinding?.let { binding ->
        val notice = binding.fullscreenMarqueeNotice
        notice.translationX = 0.0f
        notice.text = ""
        notice.visibility = View.GONE
    }
    delay(300000L)
    activity.loadFullscreenNotice(false)
}
