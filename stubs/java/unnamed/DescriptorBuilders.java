package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's descriptor builders (buildSerialDescriptor, the descriptor hash code). Only the members that SwitchedSupplier calls. */
public class DescriptorBuilders {
    public static Descriptor buildSerialDescriptor(String serialName, Object kind, Descriptor[] typeParameters, Object builder) {
        return null;
    }

    public static int hashCodeOf(DescriptorImpl descriptor, Object typeParameters) {
        return 0;
    }
}
