/*
 * Builds menu options from an IjkTrackInfo array by filtering on track type while keeping each
 * track's position in the full array.
 */
package unnamed

import tv.danmaku.ijk.media.player.misc.IjkTrackInfo

/**
 * The subtitle (track type 3) and audio (type 2) options of a player's track list. trackIndex
 * counts within the type, ijkGlobalTrackIndex is the index in the whole list.
 */
object TrackOptionParser {
    fun subtitleOptions(tracks: Array<IjkTrackInfo>): List<SubtitleTrackOption> =
        tracksOfType(tracks, 3).mapIndexed { n, (index, track) ->
            SubtitleTrackOption(label("字幕", n, track), n, track.language, index)
        }

    fun audioOptions(tracks: Array<IjkTrackInfo>): List<AudioTrackOption> =
        tracksOfType(tracks, 2).mapIndexed { n, (index, track) ->
            AudioTrackOption(label("音轨", n, track), n, index)
        }

    private fun tracksOfType(tracks: Array<IjkTrackInfo>, type: Int) =
        tracks.withIndex().filter { it.value.trackType == type }

    /** "字幕 1 (chi)"; an unknown language ("und" or none) is left out. */
    private fun label(kind: String, n: Int, track: IjkTrackInfo): String {
        // A blank string counts as unknown, just like null or und.
        val language = track.language?.takeIf { it.isNotBlank() && it != "und" }
        return "$kind ${n + 1}" + (language?.let { " ($it)" } ?: "")
    }
}
