/*
 * Keeps an IjkMediaPlayer's subtitle and audio choices in step with State, which menus read: load
 * reads the player's current picks, and the select methods change the player first and then record
 * the option.
 */
package unnamed

import tv.danmaku.ijk.media.player.IjkMediaPlayer
import tv.danmaku.ijk.media.player.misc.IjkTrackInfo

/** Selects the subtitle and audio tracks of one player; [state] holds the options in use. */
class TrackController(private val player: IjkMediaPlayer) {

    class State {
        var currentSubtitle: SubtitleTrackOption? = null
        var currentAudio: AudioTrackOption? = null
    }

    val state = State()

    /** Takes the player's selected tracks as the current options. */
    fun load(mp: IjkMediaPlayer, tracks: Array<IjkTrackInfo>) {
        val subtitle = mp.getSelectedTrack(3)
        val audio = mp.getSelectedTrack(2)
        // An index with no matching option, such as a negative one when no subtitle is on, leaves
        // the field null.
        state.currentSubtitle = TrackOptionParser.subtitleOptions(tracks).firstOrNull { it.ijkGlobalTrackIndex == subtitle }
        state.currentAudio = TrackOptionParser.audioOptions(tracks).firstOrNull { it.ijkGlobalTrackIndex == audio }
    }

    /** null turns subtitles off. */
    fun selectSubtitle(option: SubtitleTrackOption?) {
        val selected = player.getSelectedTrack(3)
        // Deselecting the current subtitle first means null leaves no subtitle on.
        if (selected >= 0) player.deselectTrack(selected)
        if (option != null) player.selectTrack(option.ijkGlobalTrackIndex)
        state.currentSubtitle = option
    }

    fun selectAudio(option: AudioTrackOption) {
        player.selectTrack(option.ijkGlobalTrackIndex)
        state.currentAudio = option
    }
}
