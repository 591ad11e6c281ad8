package unnamed;

/** Stand-in for a library internal: emoji2's MetadataRepoLoader (R8 name dw). Only the members that TaggedDelegate calls. */
public interface dw {
    void k(ew loaderCallback);
}
