package unnamed;

/** Stand-in for a library internal: a FragmentManager task that R8 merged by kind. Only the members that DeferredFragmentTask calls. */
public class PendingAction implements Runnable {
    public PendingAction(int kind, Object target) {
    }

    @Override
    public void run() {
    }
}
