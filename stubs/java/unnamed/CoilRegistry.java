package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a library internal: Coil's ComponentRegistry as RealImageLoader holds it (its keyers in c). Only the members that TaggedDelegate calls. */
public class CoilRegistry {
    public List c = new ArrayList();
}
