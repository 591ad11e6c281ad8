package unnamed;

/** Stand-in for a library internal: a KClass as Coil's registry holds it (R8 name nd0). Only the members that TaggedDelegate calls. */
public interface nd0 {
    boolean isInstance(Object value);
}
