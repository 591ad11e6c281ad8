package unnamed

import androidx.media3.common.PlaybackException

/** An ijkplayer error (what, extra) as a PlaybackException whose code names its kind. */
object IjkErrors {
    fun toPlaybackException(what: Int, extra: Int): PlaybackException {
        val code = when (extra) {
            -1004 -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED // MEDIA_ERROR_IO
            -110 -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT // MEDIA_ERROR_TIMED_OUT
            -1007 -> PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED // MEDIA_ERROR_MALFORMED
            -1010 -> PlaybackException.ERROR_CODE_DECODER_INIT_FAILED // MEDIA_ERROR_UNSUPPORTED
            else -> if (what == 100) PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS // MEDIA_ERROR_SERVER_DIED
            else PlaybackException.ERROR_CODE_UNSPECIFIED
        }
        return PlaybackException("what=$what extra=$extra", null, code)
    }
}
