package unnamed;

/** Stand-in for a library internal: the GeneratedMessageLite.Builder of Tink's shaded protobuf (R8 name com.google.crypto.tink.shaded.protobuf.h). Only the members that TaggedDelegate calls. */
public class ProtoBuilder {
    public Object b;

    public void h() {
    }

    public Object d() {
        return null;
    }
}
