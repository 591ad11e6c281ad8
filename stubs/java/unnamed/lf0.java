package unnamed;

/** Stand-in for a library internal: Coil's Keyer (R8 name lf0). Only the members that TaggedDelegate calls. */
public interface lf0 {
    String a(Object data, yu0 options);
}
