package unnamed;

import android.os.Handler;
import java.util.ArrayList;
import java.util.List;

/** Stand-in for a library internal: appcompat's CascadingMenuPopup (R8 name ei). Only the members that TaggedDelegate calls. */
public class ei {
    public Handler f;
    public List h = new ArrayList();
}
