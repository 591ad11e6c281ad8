package unnamed

import com.obtatro.app.data.local.PreferencesManager

/**
 * Reads the saved VOD resume position from preferences.
 */
internal suspend fun vodResumeContinuation(preferences: PreferencesManager): Any? {
    // The stored value is returned as is, with 0L as the argument.
    return preferences.getVodResumePosition(0L)
}
