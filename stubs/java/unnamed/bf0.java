package unnamed;

import com.google.crypto.tink.proto.OutputPrefixType;

/** Stand-in for a library internal: Tink's KeyTemplate (R8 name bf0). Only the members that TaggedDelegate calls. */
public class bf0 {
    public OutputPrefixType E() {
        return null;
    }
}
