package unnamed;

import java.util.LinkedHashMap;

/** Stand-in for a library internal: the LRU cache inside Coil's strong memory cache. Only the members that TaggedDelegate calls. */
public class CoilLruCache {
    public LinkedHashMap a = new LinkedHashMap();
    public int c;

    public int b() {
        return 0;
    }

    public int c(Object key, Object value) {
        return 0;
    }

    public void a(Object key, Object oldValue, Object newValue) {
    }
}
