package unnamed;

import android.view.View;

/** Stand-in for a library internal: a library view callback R8 merged into TaggedDelegate (R8 name dg). Only the members that TaggedDelegate calls. */
public interface dg {
    void b(View view);
}
