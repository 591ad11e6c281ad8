/*
 * Stand-in for ijkplayer's MediaInfo: ijkplayer can't be had here (no registry serves it).
 * The player and decoder names that IjkMediaPlayer.getMediaInfo() reports; only the fields the app reads.
 */
package tv.danmaku.ijk.media.player;

public final class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mVideoDecoderImpl;
    public String mAudioDecoder;
    public String mAudioDecoderImpl;
}
