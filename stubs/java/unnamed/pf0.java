package unnamed;

import com.google.crypto.tink.proto.OutputPrefixType;

/** Stand-in for a library internal: Tink's Keyset.Key message (R8 name pf0). Only the members that TaggedDelegate calls. */
public class pf0 {
    public static ProtoBuilder J() {
        return null;
    }

    public static void A(pf0 key, re0 keyData) {
    }

    public static void B(pf0 key, OutputPrefixType outputPrefixType) {
    }

    public static void C(pf0 key) {
    }

    public static void D(pf0 key, int keyId) {
    }

    public int F() {
        return 0;
    }
}
