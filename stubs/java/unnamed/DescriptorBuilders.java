package unnamed;

import kotlinx.serialization.descriptors.SerialDescriptor;

/** Stand-in for a library internal: kotlinx.serialization's descriptor builders (buildSerialDescriptor, the descriptor hash code). Only the members that SwitchedSupplier calls. */
public class DescriptorBuilders {
    /**
     * This returns null, unlike kotlinx.serialization's buildSerialDescriptor, which always
     * returns a built descriptor.
     */
    public static SerialDescriptor buildSerialDescriptor(String serialName, Object kind, SerialDescriptor[] typeParameters, Object builder) {
        return null;
    }

    public static int hashCodeOf(DescriptorImpl descriptor, Object typeParameters) {
        return 0;
    }
}
