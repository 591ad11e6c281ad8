package unnamed;

/** Stand-in for a library internal: Tink's Keyset.Builder (R8 name nf0). Only the members that TaggedDelegate calls. */
public class nf0 extends ProtoBuilder {
}
