package unnamed;

/** Stand-in for a library internal: Coil's Image (R8 name ha0). Only the members that TaggedDelegate calls. */
public interface ha0 {
    boolean a();

    int b();

    int d();
}
