package unnamed;

/** Stand-in for a library internal: a shaded protobuf CodedOutputStream (R8 name ak). Only the members that TaggedDelegate calls. */
public class ak {
    public Object a;

    public void m(byte[] bytes, int offset, int length) {
    }

    public void s(int fieldNumber, int wireType) {
    }

    public void t(int value) {
    }
}
