package unnamed;

/** Stand-in for a library internal: the null check of a shaded protobuf (R8 name lc0). Only the members that TaggedDelegate calls. */
public class lc0 {
    public static void a(Object value, String name) {
    }
}
