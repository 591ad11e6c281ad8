package unnamed;

/** Stand-in for a library internal: Coil's Options (R8 name yu0). Only the members that TaggedDelegate calls. */
public class yu0 {
    public Object b;
}
