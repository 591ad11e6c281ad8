/*
 * Callbacks the player view raises toward its screen. The first five must be implemented, while
 * buffering, audio start and info have empty defaults, so an implementer overrides only those it
 * needs.
 */
package unnamed

/**
 * The player view's event callbacks: TaggedDelegate kind 9 is the detail page's,
 * LiveActivityEventHandler the live screen's. A tap on the view calls toggleFullscreenControls,
 * prepared restorePlayback, completion onPlaybackEnded, video size or first frame updatePlayerView.
 */
interface PlayerViewListener {
    fun updatePlayerView()

    fun onPlaybackEnded()

    fun toggleFullscreenControls()

    fun onPlayerError(what: Int, extra: Int)

    fun restorePlayback()

    /** A buffering progress report. */
    fun onBufferingUpdate() {}

    /** Audio started rendering. */
    fun onAudioRenderingStart() {}

    /** Any info code of the player (3 first frame, 701/702 buffering start/end). */
    fun onInfo(what: Int) {}
}
