package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's ObjectSerializer (for kotlin.Unit). Only the members that SwitchedSupplier calls. */
public class SingletonSerializer {
}
