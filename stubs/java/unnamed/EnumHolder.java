package unnamed;

/** Stand-in for a library internal: kotlinx.serialization's EnumSerializer (its enum values). Only the members that MultiLambda calls. */
public class EnumHolder {
    public Enum<?>[] values;
}
