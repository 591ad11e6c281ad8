package unnamed;

/** Stand-in for a library internal: the no-when-branch throw of Kotlin (R8 name qe). Only the members that TaggedDelegate calls. */
public class qe {
    public static void c() {
    }
}
