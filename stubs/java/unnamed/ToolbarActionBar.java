package unnamed;

import android.view.Window;

/** Stand-in for a library internal: appcompat ToolbarActionBar's window callback (b). Only the members that TaggedDelegate calls. */
public class ToolbarActionBar {
    public Window.Callback b;
}
