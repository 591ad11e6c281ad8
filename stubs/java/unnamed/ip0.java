package unnamed;

/** Stand-in for a library internal: a library progress callback R8 merged into TaggedDelegate (R8 name ip0). Only the members that TaggedDelegate calls. */
public interface ip0 {
    void e(int value);

    void h(int value);

    void t(int value);

    void v(int value, float fraction);
}
