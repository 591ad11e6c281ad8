package unnamed;

import android.content.Context;

/** Stand-in for a library internal: the builder of Tink's AndroidKeysetManager (R8 name e6). Only the members that TaggedDelegate calls. */
public class e6 {
    public Context a;
    public String b;
    public String c;
    public Object g;
}
