package unnamed;

import coil3.ComponentRegistry;

/** Stand-in for a library internal: Coil's RealImageLoader (R8 name t21). Only the members that TaggedDelegate calls. */
public class t21 {
    public ComponentRegistry d;

    public CoilMemoryCache c() {
        return null;
    }
}
