/*
 * Stand-in for ijkplayer's misc.IjkMediaFormat: ijkplayer can't be had here (no registry serves it).
 * A track's format as display strings (keys such as "ijk-codec-name-ui", "ijk-resolution-ui",
 * "ijk-frame-rate-ui", "ijk-bit-rate-ui"); getString gives null for a key the track lacks.
 */
package tv.danmaku.ijk.media.player.misc;

import java.util.Map;

public final class IjkMediaFormat {
    private final Map<String, String> values;

    public IjkMediaFormat(Map<String, String> values) {
        this.values = values;
    }

    public String getString(String name) {
        return values.get(name);
    }
}
