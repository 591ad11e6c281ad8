/*
 * Sets ijkplayer's MediaCodec player options from two flags, and must run before the player is
 * prepared.
 */
package unnamed

import tv.danmaku.ijk.media.player.IjkMediaPlayer

object CodecOptions {
    /**
     * Soft decoding turns MediaCodec off; hardware decoding turns it on with auto rotation, and a
     * live stream also follows resolution changes.
     */
    fun setDecoder(player: IjkMediaPlayer, soft: Boolean, live: Boolean) {
        // 1 enables and 0 disables. One value drives every option, so soft decoding also turns off
        // auto rotation and, for live streams, resolution-change handling.
        val mediaCodec = if (soft) 0L else 1L
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", mediaCodec)
        player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", mediaCodec)
        if (live) {
            player.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", mediaCodec)
        }
    }
}
