package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's SerialDescriptor. Only the members that SwitchedSupplier calls. */
public interface Descriptor {
}
