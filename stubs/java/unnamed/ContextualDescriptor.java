package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** Stand-in for a library internal: kotlinx.serialization's ContextDescriptor (a descriptor with its base class). Only the members that SwitchedSupplier calls. */
public class ContextualDescriptor {
    public ContextualDescriptor(SerialDescriptor original, Object baseClass) {
    }
}
