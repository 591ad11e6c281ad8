package unnamed;

/** Stand-in for a library internal: the MessageLite interface of Tink's shaded protobuf (R8 name fq0). Only the members that TaggedDelegate calls. */
public interface fq0 {
}
