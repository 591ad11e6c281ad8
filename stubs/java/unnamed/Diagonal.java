package unnamed;

/** Stand-in for a library internal: recyclerview's DiffUtil.Diagonal. Only the members that TaskRunnable calls. */
public class Diagonal {
    public int x;
    public int y;
    public int size;
}
