/*
 * Stand-in for ijkplayer's misc.IjkTrackInfo: ijkplayer can't be had here (no registry serves it).
 * One track of the stand-in player: its type (1 video, 2 audio, 3 timed text), language and format.
 */
package tv.danmaku.ijk.media.player.misc;

public final class IjkTrackInfo {
    private final int trackType;
    private final String language;
    private final IjkMediaFormat format;

    public IjkTrackInfo(int trackType, String language, IjkMediaFormat format) {
        this.trackType = trackType;
        this.language = language;
        this.format = format;
    }

    public int getTrackType() {
        return trackType;
    }

    public String getLanguage() {
        return language;
    }

    public IjkMediaFormat getFormat() {
        return format;
    }
}
