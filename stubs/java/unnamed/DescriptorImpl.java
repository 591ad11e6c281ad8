package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's SerialDescriptorImpl (its hash code is SwitchedSupplier kind 19). Only the members that SwitchedSupplier calls. */
public class DescriptorImpl {
    public Object typeParameters;
}
