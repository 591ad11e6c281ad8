package unnamed;

import com.google.crypto.tink.shaded.protobuf.MessageLite;

/** Stand-in for a library internal: the AbstractMessageLite of Tink's shaded protobuf (R8 name com.google.crypto.tink.shaded.protobuf.a). Only the members that TaggedDelegate calls. */
public abstract class ProtoMessage implements MessageLite {
    public int d(o81 schema) {
        return 0;
    }
}
