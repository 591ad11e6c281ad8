package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;

/** Stand-in for a library internal: appcompat ActionMenuView's fields (A: its menu item click listener, v: its menu builder callback). Only the members that TaggedDelegate calls. */
public class ActionMenuView {
    public Object A;
    public MenuBuilder.Callback v;
}
