/*
 * Reports whether an IjkMediaPlayer's video size is still unknown. Either positive player
 * dimensions or a usable resolution string on a type-1 track counts as known.
 */
package unnamed

import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

object VideoSizeChecker {
    @JvmField
    val bufferSizes: LongArray = longArrayOf(512L * 1024L, 1024L * 1024L)

    @JvmStatic
    fun isVideoSizeUnknown(player: IjkMediaPlayer, checkVout: Boolean): Boolean {
        if (player.videoWidth > 0 && player.videoHeight > 0) {
            return false
        } else {
            try {
                val tracks = player.trackInfo
                if (tracks != null) {
                    for (track in tracks) {
                        if (track.trackType != 1) {
                            continue
                        }

                        val format = track.format

                        val meta = format as? IjkMediaFormat ?: continue
                        var resolution = meta.getString("ijk-resolution-ui") ?: ""
                        // A blank value, "N/A" or anything containing "0x0" is skipped, while
                        // "1280x720" counts as known.
                        if (resolution.isBlank() || "N/A" == resolution || "0x0" in resolution) {
                            continue
                        }
                        return false
                    }
                }
            } catch (_: Throwable) {
            }

            // With checkVout set, a videoDecoder of 1 makes the answer unknown.
            if (checkVout) runCatching{
                if (player .videoDecoder == 1) {
                    return true
                }
            }
            // The dimensions are read again because they may have been set since the first check.
            return !(player .videoWidth > 0 && player .videoHeight > 0)
        }
    }
}
