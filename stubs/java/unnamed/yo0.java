package unnamed;

import java.util.Map;

/** Stand-in for a library internal: Coil's MemoryCache.Value (R8 name yo0). Only the members that TaggedDelegate calls. */
public class yo0 {
    public ha0 a;
    public Map b;

    public yo0(ha0 image, Map extras) {
        this.a = image;
        this.b = extras;
    }
}
