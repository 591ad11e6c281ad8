package unnamed;

/** Stand-in for a library internal: appcompat ToolbarActionBar's menu callback (R8 name fh1). Only the members that TaggedDelegate calls. */
public class fh1 {
    public ToolbarActionBar a;
}
