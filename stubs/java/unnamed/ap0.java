package unnamed;

import android.view.MenuItem;

/** Stand-in for a library internal: appcompat's MenuBuilder.Callback (R8 name ap0). Only the members that TaggedDelegate calls. */
public interface ap0 {
    boolean f(cp0 menu, MenuItem item);

    void r(cp0 menu);
}
