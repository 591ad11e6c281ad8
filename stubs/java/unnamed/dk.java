package unnamed;

/** Stand-in for a library internal: a second shaded protobuf CodedOutputStream (R8 name dk). Only the members that TaggedDelegate calls. */
public class dk {
    public Object a;

    public void q(int fieldNumber, rf value) {
    }

    public void E(int fieldNumber, int wireType) {
    }
}
