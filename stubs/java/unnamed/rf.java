package unnamed;

/** Stand-in for a library internal: a shaded protobuf ByteString (R8 name rf). Only the members that TaggedDelegate calls. */
public class rf {
}
