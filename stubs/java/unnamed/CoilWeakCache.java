package unnamed;

import java.util.HashMap;

/** Stand-in for a library internal: Coil's RealWeakMemoryCache (its map in a, a() cleans up). Only the members that TaggedDelegate calls. */
public class CoilWeakCache {
    public HashMap a = new HashMap();

    public void a() {
    }
}
