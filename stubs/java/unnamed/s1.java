package unnamed;

/** Stand-in for a library internal: appcompat's ActionMenuPresenter (R8 name s1). Only the members that TaggedDelegate calls. */
public class s1 extends nd {
}
