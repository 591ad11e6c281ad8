package unnamed;

/** Stand-in for a library internal: recyclerview's AsyncDifferConfig as its merged AsyncListDiffer copy keeps it (only constructed). */
public class DiffConfig {
    public DiffConfig(int kind) {
    }
}
