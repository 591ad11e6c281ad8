package unnamed;

/** Stand-in for a library internal: Coil's extras keys (R8 name ra0). Only the members that TaggedDelegate calls. */
public class ra0 {
    public static Object a;
    public static Object b;
}
