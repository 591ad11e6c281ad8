package unnamed;

/** Stand-in for a library internal: a second shaded protobuf Schema (R8 name p81). Only the members that TaggedDelegate calls. */
public interface p81 {
    void f(gq0 message, Object writer);
}
