/*
 * Stand-in for ijkplayer's IjkTimedText: ijkplayer can't be had here (no registry serves it).
 * It carries a subtitle text; the stand-in player decodes nothing, so it never makes one itself.
 */
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
