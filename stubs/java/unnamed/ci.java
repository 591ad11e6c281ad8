package unnamed;

import android.view.MenuItem;
import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for a library internal: appcompat's delayed submenu hover task (R8 name ci). Only the members that TaggedDelegate calls. */
public class ci implements Runnable {
    public ci(Object popup, di next, MenuItem item, MenuBuilder menu) {
    }

    @Override
    public void run() {
    }
}
