package unnamed;

import android.graphics.Bitmap;

/** Stand-in for a library internal: Coil's BitmapImage (R8 name ce). Only the members that TaggedDelegate calls. */
public abstract class ce implements ha0 {
    public Bitmap a;
}
