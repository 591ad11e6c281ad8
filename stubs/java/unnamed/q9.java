package unnamed;

import coil3.request.SuccessResult;

/** Stand-in for a library internal: Coil's image Target (R8 name q9). Only the members that TaggedDelegate calls. */
public interface q9 {
    void m(SuccessResult result);
}
