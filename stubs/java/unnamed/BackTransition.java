package unnamed;

import java.util.ArrayList;

/** Stand-in for a library internal: androidx.fragment's BackStackRecord that a predictive back gesture is running. Only the members that BackPressedDispatcher and DeferredFragmentTask call. */
public class BackTransition {
    public ArrayList<FragmentOp> ops = new ArrayList<>();
    public boolean running;

    public void cancel() {
    }

    public void addEndAction(Runnable action, boolean now) {
    }

    public void finish(boolean allowStateLoss, boolean now) {
    }
}
