package unnamed;

/** Stand-in for a library internal: a second shaded protobuf MessageLite (R8 name gq0). Only the members that TaggedDelegate calls. */
public interface gq0 {
}
