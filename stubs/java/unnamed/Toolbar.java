package unnamed;

import androidx.core.view.MenuHostHelper;

/** Stand-in for a library internal: appcompat Toolbar's fields (G: its MenuHostHelper, I: its menu item click listener). Only the members that TaggedDelegate calls. */
public class Toolbar {
    public MenuHostHelper G;
    public Object I;
}
