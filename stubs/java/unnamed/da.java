package unnamed;

import android.content.ClipDescription;
import android.net.Uri;
import com.google.crypto.tink.proto.Keyset;

/** Stand-in for a library internal: an R8 merge of Tink's KeysetHandle and core's content-info compat (R8 name da). Only the members that TaggedDelegate calls. */
public class da {
    public da(Uri uri, ClipDescription description, Uri linkUri, int flags) {
    }

    public static da s(Keyset keyset) {
        return null;
    }
}
