package unnamed;

/** Stand-in for a library internal: a kotlinx.serialization descriptor builder block that R8 merged by kind. Only the members that SwitchedSupplier calls. */
public class BuilderBlock {
    public BuilderBlock(int kind, Object serializer) {
    }
}
