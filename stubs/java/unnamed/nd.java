package unnamed;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

/** Stand-in for a library internal: appcompat's BaseMenuPresenter (R8 name nd). Only the members that TaggedDelegate calls. */
public class nd {
    public MenuBuilder c;
    public MenuPresenter.Callback e;
}
