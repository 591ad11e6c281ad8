package unnamed;

import com.google.crypto.tink.proto.KeyData;

/** Stand-in for a library internal: Tink's internal key type manager (R8 name gf0). Only the members that TaggedDelegate calls. */
public class gf0 {
    public java.util.Map b = new java.util.HashMap();

    public String b() {
        return null;
    }

    public ns d() {
        return null;
    }

    public KeyData.KeyMaterialType e() {
        return null;
    }
}
