package unnamed;

/** Stand-in for a library internal: the fragment information FragmentListener receives. Only the members that PendingRunnable calls. */
public class FragmentInfo {
}
