package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's PolymorphicSerializer. Only the members that SwitchedSupplier calls. */
public class OpenPolymorphicSerializer {
    public Object baseClass;
}
