package unnamed;

/**
 * Holds one shared integer constant whose value is zero.
 */
public final class PlaybackDefaults {

    public static final int ZERO = 0;
}
