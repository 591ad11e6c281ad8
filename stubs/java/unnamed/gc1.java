package unnamed;

/** Stand-in for a library internal: Coil's Size (R8 name gc1). Only the members that TaggedDelegate calls. */
public class gc1 {
    public static gc1 c = new gc1();
    public Object a;
    public Object b;
}
