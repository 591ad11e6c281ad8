package unnamed;

import java.util.Map;

/** Stand-in for a library internal: Coil's MemoryCache.Key (R8 name xo0). Only the members that TaggedDelegate calls. */
public class xo0 {
    public Map b;

    public xo0(String key, Map extras) {
        this.b = extras;
    }
}
