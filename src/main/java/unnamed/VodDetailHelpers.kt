/*
 * Two suspending helpers behind the VOD detail screen. One writes the given URL into the cache
 * table under a key built from the content id and secureKey. The other reads the stored favourite
 * state, flips it through PreferencesManager and mirrors the new value into the view model's
 * _isFavorite flag. Both run on the calling coroutine.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodDetailViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// helper VOD progress
internal suspend fun VodDetailActivity.saveVodProgress(content: VodContent, secureKey: String, url: String) {
    // Saving progress is best-effort, so any failure is swallowed and playback goes on; the key
    // gives each content id and secureKey pair its own entry.
    try {
        cacheDao.upsert(
                CacheEntity(
                        "vod_progress_${content.id}_$secureKey",
                        url
                )
        )
    } catch (e: Exception) { /* ignore */
    }
}

// helper toggle favorite — local storage
internal suspend fun toggleFavorite(content: VodContent, viewModel: VodDetailViewModel) {
    // The id is turned into text for isFavorite and removeFavorite, while addFavorite takes the
    // whole content.
    val contentId = content.id.toString()
    val contentType = ContentTypeMapper.fromType(content.type)
    val prefs = viewModel.preferencesManager

    // Stored state decides the toggle direction, and the UI flag is set only after storage
    // changes.
    if (!prefs.isFavorite(contentType, contentId)) {
        prefs.addFavorite(contentType, content)
        viewModel._isFavorite.value = true
    } else {
        prefs.removeFavorite(contentType, contentId)
        viewModel._isFavorite.value = false
    }
}
