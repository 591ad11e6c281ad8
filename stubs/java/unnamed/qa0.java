package unnamed;

import coil3.size.Precision;
import java.util.Map;

/** Stand-in for a library internal: Coil's ImageRequest (R8 name qa0). Only the members that TaggedDelegate calls. */
public class qa0 {
    public zg j;
    public Precision r;
    public Map e;
}
