package unnamed;

/** Stand-in for a library internal: Coil's CachePolicy (R8 name zg; a is readEnabled). Only the members that TaggedDelegate calls. */
public enum zg {
    DISABLED;

    public boolean a;
}
