package unnamed;

/** Stand-in for a library internal: a pair as Coil's registry holds it (R8 name gv0). Only the members that TaggedDelegate calls. */
public class gv0 {
    public Object a;
    public Object b;
}
