package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Stand-in for a library internal: Coil's request and image helpers (R8 name ap). Only the members that TaggedDelegate calls. */
public class ap {
    public static Object r(qa0 request, Object key) {
        return null;
    }

    public static Drawable c(ha0 image, Resources resources) {
        return null;
    }
}
