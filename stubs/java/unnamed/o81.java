package unnamed;

import com.google.crypto.tink.shaded.protobuf.MessageLite;

/** Stand-in for a library internal: a shaded protobuf Schema (R8 name o81). Only the members that TaggedDelegate calls. */
public interface o81 {
    void e(MessageLite message, Object writer);
}
