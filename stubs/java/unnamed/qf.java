package unnamed;

/** Stand-in for a library internal: the literal ByteString of Tink's shaded protobuf (R8 name qf). Only the members that TaggedDelegate calls. */
public abstract class qf extends sf {
    public byte[] d;

    public int l() {
        return 0;
    }
}
