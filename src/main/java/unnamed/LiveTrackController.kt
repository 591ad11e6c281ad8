/*
 * Changes the live player's video, audio and subtitle tracks and remembers what was chosen. load
 * reads the player's current audio and subtitle picks back into options. The select methods tell
 * the player first and then record the option. videoOptions builds the video choices that
 * TrackSorter orders by height.
 */
package unnamed

import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo

/**
 * The live player's track choice (the VOD TrackController with video added). [selection] holds
 * the chosen options; a null video is "auto", the player's own pick.
 */
class LiveTrackController(private val player: IjkMediaPlayer) {
    class Selection {
        @JvmField var video: VideoTrackOption? = null
        @JvmField var audio: AudioTrackOption? = null
        @JvmField var subtitle: SubtitleTrackOption? = null
    }

    @JvmField
    val selection = Selection()

    /** Set when the viewer turned subtitles off, cleared when a subtitle track is chosen. */
    @JvmField
    var subtitleOff = false

    /** Takes the player's selected audio and subtitle tracks as the current options. */
    fun load(tracks: Array<IjkTrackInfo>) {
        // Types 2 and 3 are ijkplayer's audio and timed-text track types; an index that matches no
        // option leaves that field null.
        val audio = player.getSelectedTrack(2)
        val subtitle = player.getSelectedTrack(3)
        selection.audio = TrackOptionParser.audioOptions(tracks).firstOrNull { it.ijkGlobalTrackIndex == audio }
        selection.subtitle = TrackOptionParser.subtitleOptions(tracks).firstOrNull { it.ijkGlobalTrackIndex == subtitle }
    }

    /** null goes back to auto and leaves the player's video track as it is. */
    fun selectVideo(option: VideoTrackOption?) {
        if (option != null) player.selectTrack(option.ijkGlobalTrackIndex)
        // load never rereads video, so this recorded choice stays until it is changed here.
        selection.video = option
    }

    fun selectAudio(option: AudioTrackOption) {
        player.selectTrack(option.ijkGlobalTrackIndex)
        selection.audio = option
    }

    /** null turns subtitles off. */
    fun selectSubtitle(option: SubtitleTrackOption?) {
        // The current subtitle track is deselected first, so the old one is not left selected
        // beside the new one; a negative index means none is selected.
        val selected = player.getSelectedTrack(3)
        if (selected >= 0) player.deselectTrack(selected)
        if (option != null) player.selectTrack(option.ijkGlobalTrackIndex)
        selection.subtitle = option
        subtitleOff = option == null
    }

    companion object {
        /** The video (type 1) options: "1280x720 h264"; trackIndex counts within the type. */
        fun videoOptions(tracks: Array<IjkTrackInfo>): List<VideoTrackOption> =
            tracks.withIndex().filter { it.value.trackType == 1 }.mapIndexed { n, (index, track) ->
                val format = track.format as? IjkMediaFormat
                // index is the position among all tracks and is what selectTrack takes, while n
                // counts only video tracks. For audio, video, video the options get n 0 and 1 with
                // indexes 1 and 2, and a fallback label numbers from n + 1.
                val resolution = format?.getString("ijk-resolution-ui").orEmpty()
                val codec = format?.getString("ijk-codec-name-ui").orEmpty()
                val label = listOf(resolution, codec).filter { it.isNotBlank() }.joinToString(" ")
                VideoTrackOption(label.ifEmpty { "视频 ${n + 1}" }, resolution, n, index)
            }
    }
}

/** Orders video options by height, highest first; an unknown resolution ("N/A") comes last. */
class TrackSorter : Comparator<VideoTrackOption> {
    override fun compare(a: VideoTrackOption, b: VideoTrackOption): Int = height(b) - height(a)

    /**
     * Reads the digits after the first 'x': "1280x720" gives 720, and "N/A" has no 'x' and gives
     * 0.
     */
    private fun height(option: VideoTrackOption): Int =
        option.resolution.substringAfter('x', "").trim().takeWhile { it.isDigit() }.toIntOrNull() ?: 0
}
