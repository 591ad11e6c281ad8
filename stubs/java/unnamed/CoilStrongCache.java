package unnamed;

/** Stand-in for a library internal: Coil's RealStrongMemoryCache (its LRU map in c). Only the members that TaggedDelegate calls. */
public class CoilStrongCache {
    public CoilLruCache c;
}
