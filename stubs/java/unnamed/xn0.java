package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a library internal: Coil's extras copy (R8 name xn0). Only the members that TaggedDelegate calls. */
public class xn0 {
    public static Map e(Map extras) {
        return new LinkedHashMap(extras);
    }
}
