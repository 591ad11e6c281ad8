package unnamed;

/** Stand-in for a library internal: a library callback R8 merged into TaggedDelegate (R8 name pa0). Only the members that TaggedDelegate calls. */
public interface pa0 {
    void s();

    void y();
}
