package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for a library internal: appcompat's CascadingMenuInfo (R8 name di). Only the members that TaggedDelegate calls. */
public class di {
    public MenuBuilder b;
}
