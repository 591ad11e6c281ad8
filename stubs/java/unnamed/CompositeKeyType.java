package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's EnumDescriptor (the decompiled copy is in src/unbuilt). Only the members that MultiLambda calls. */
public class CompositeKeyType {
    public CompositeKeyType(String serialName, int elementsCount) {
    }

    public void add(String name) {
    }
}
