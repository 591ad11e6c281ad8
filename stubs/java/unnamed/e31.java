package unnamed;

import coil3.Image;
import java.util.Map;

/** Stand-in for a library internal: an entry of Coil's strong memory cache (R8 name e31). Only the members that TaggedDelegate calls. */
public class e31 {
    public Image a;
    public Map<String, Object> b;
}
