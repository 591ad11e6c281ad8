/*
 * Turns ijkplayer's numeric error pair into a media3 PlaybackException with no cause.
 */
package unnamed

import android.media.MediaPlayer
import androidx.media3.common.PlaybackException

/** An ijkplayer error (what, extra) as a PlaybackException whose code names its kind. */
object IjkErrors {
    fun toPlaybackException(what: Int, extra: Int): PlaybackException {
        // extra is checked first; what matters only when extra is unlisted, so a server-died what
        // with an IO extra counts as a connection failure.
        val code = when (extra) {
            MediaPlayer.MEDIA_ERROR_IO -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED
            MediaPlayer.MEDIA_ERROR_TIMED_OUT -> PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT
            MediaPlayer.MEDIA_ERROR_MALFORMED -> PlaybackException.ERROR_CODE_PARSING_CONTAINER_MALFORMED
            MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> PlaybackException.ERROR_CODE_DECODER_INIT_FAILED
            else -> if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS
            else PlaybackException.ERROR_CODE_UNSPECIFIED
        }
        // The message keeps both raw values.
        return PlaybackException("what=$what extra=$extra", null, code)
    }
}
