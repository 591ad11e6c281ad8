/*
 * Saves a VOD playback position through the activity's cache DAO as text, keyed by content id and
 * episode id.
 */
package unnamed

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity

class VodProgressSaver(
    val activity: VodDetailActivity,
    val content: VodContent,
    val episodeId: String,
    val position: Long
) {

    suspend fun save() {
        val cacheDao = activity.cacheDao
        // For content id 5 and episode "e1" the key is vod_progress_5_e1, so each save for that
        // pair writes the same key.
        val entity = CacheEntity(
            "vod_progress_" + content.id + "_" + episodeId,
            position.toString()
        )
        cacheDao.upsert(entity)
    }
}
