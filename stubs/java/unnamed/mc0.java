package unnamed;

/** Stand-in for a library internal: the null check of a second shaded protobuf (R8 name mc0). Only the members that TaggedDelegate calls. */
public class mc0 {
    public static void a(Object value, String name) {
    }
}
