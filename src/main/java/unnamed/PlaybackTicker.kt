package unnamed

/** The VOD player view's event callbacks (TaggedDelegate kind 9 is the detail page's). */
interface PlaybackTicker {
    fun updatePlayerView()

    fun onPlaybackEnded()

    fun toggleFullscreenControls()

    fun onPlayerError(what: Int, extra: Int)

    fun restorePlayback()
}
