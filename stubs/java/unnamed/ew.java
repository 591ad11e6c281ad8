package unnamed;

/** Stand-in for a library internal: emoji2's MetadataRepoLoaderCallback (R8 name ew). Only the members that TaggedDelegate calls. */
public class ew {
}
