package unnamed;

import android.view.MenuItem;

/** Stand-in for a library internal: appcompat's MenuItemHoverListener (R8 name ki0). Only the members that TaggedDelegate calls. */
public interface ki0 {
    void j(cp0 menu, MenuItem item);

    void l(cp0 menu, jp0 item);
}
