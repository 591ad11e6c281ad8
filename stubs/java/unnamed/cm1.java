package unnamed;

/** Stand-in for a library internal: a Coil internal singleton (R8 name cm1). Only the members that TaggedDelegate calls. */
public class cm1 {
    public static Object a;
}
