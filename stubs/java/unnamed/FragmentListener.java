package unnamed;

/** Stand-in for a library internal: a library listener of fragment information (PendingRunnable type 2). Only the members that PendingRunnable calls. */
public interface FragmentListener {
    void onFragmentInfo(FragmentInfo info);
}
