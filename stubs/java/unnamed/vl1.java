package unnamed;

/** Stand-in for a library internal: Tink's random key id source (R8 name vl1). Only the members that TaggedDelegate calls. */
public class vl1 {
    public static int a() {
        return 0;
    }
}
