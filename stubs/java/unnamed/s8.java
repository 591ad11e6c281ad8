package unnamed;

import android.graphics.Bitmap;
import coil3.request.ImageRequest;

/** Stand-in for a library internal: an R8 merge of Coil's request helpers and emoji2's EditText helper (R8 name s8). Only the members that TaggedDelegate calls. */
public class s8 {
    public s8(Object target, int kind) {
    }

    public static boolean y(ImageRequest request, Bitmap.Config config) {
        return false;
    }
}
