package unnamed;

import android.content.ClipDescription;
import android.net.Uri;

/** Stand-in for a library internal: core's InputContentInfoCompat implementation for API 25 (R8 name rb0). Only the members that TaggedDelegate calls. */
public class rb0 {
    public rb0(Uri contentUri, ClipDescription description, Uri linkUri) {
    }
}
