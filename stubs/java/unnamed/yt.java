package unnamed;

/** Stand-in for a library internal: Coil's Dimension.Pixels (R8 name yt). Only the members that TaggedDelegate calls. */
public class yt {
    public int a;
}
