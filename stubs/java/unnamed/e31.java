package unnamed;

import java.util.Map;

/** Stand-in for a library internal: an entry of Coil's strong memory cache (R8 name e31). Only the members that TaggedDelegate calls. */
public class e31 {
    public ha0 a;
    public Map b;
}
