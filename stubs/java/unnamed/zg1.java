package unnamed;

/** Stand-in for a library internal: appcompat Toolbar's menu item click listener (R8 name zg1). Only the members that TaggedDelegate calls. */
public class zg1 {
    public Toolbar a;
}
