package unnamed;

/** Stand-in for a library internal: a Tink precondition helper (R8 name ty). Only the members that TaggedDelegate calls. */
public class ty {
    public static void k(String message) {
    }
}
