package unnamed;

import com.google.crypto.tink.proto.KeyData;

/** Stand-in for a library internal: Tink's KeyData message (R8 name re0). Only the members that TaggedDelegate calls. */
public class re0 {
    public static ProtoBuilder H() {
        return null;
    }

    public static void A(re0 keyData, String typeUrl) {
    }

    public static void B(re0 keyData, qf value) {
    }

    public static void C(re0 keyData, KeyData.KeyMaterialType materialType) {
    }
}
