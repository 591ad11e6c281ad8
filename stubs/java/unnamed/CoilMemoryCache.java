package unnamed;

/** Stand-in for a library internal: Coil's RealMemoryCache (lock c, strong cache a, weak cache b). Only the members that TaggedDelegate calls. */
public class CoilMemoryCache {
    public Object c = new Object();
    public CoilStrongCache a;
    public CoilWeakCache b;
}
