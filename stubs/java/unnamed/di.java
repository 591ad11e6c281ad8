package unnamed;

/** Stand-in for a library internal: appcompat's CascadingMenuInfo (R8 name di). Only the members that TaggedDelegate calls. */
public class di {
    public cp0 b;
}
