package unnamed;

/** Stand-in for a library internal: the ByteString of Tink's shaded protobuf (R8 name sf). Only the members that TaggedDelegate calls. */
public abstract class sf {
    public abstract int size();
}
