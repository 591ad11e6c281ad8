package unnamed;

import java.lang.ref.WeakReference;
import java.util.Map;

/** Stand-in for a library internal: an entry of Coil's weak memory cache (R8 name i31). Only the members that TaggedDelegate calls. */
public class i31 {
    public WeakReference a;
    public Map<String, Object> b;
}
