package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

/** Stand-in for a library internal: the fields and package-private members of androidx.fragment's FragmentManager (R8 name androidx.fragment.app.i) that its back callback uses. Only the members that BackPressedDispatcher and DeferredFragmentTask call. */
public class FragmentManagerCore {
    public BackPressedDispatcher g;
    public BackTransition h;
    public boolean i;
    public DeferredFragmentTask j;
    public ArrayList<Object> n = new ArrayList<>();

    public static Set<Object> fragmentsFromRecord(BackTransition record) {
        return Collections.emptySet();
    }

    public boolean execPendingActions(boolean allowStateLoss) {
        return false;
    }

    public Set<EffectsController> collectChangedControllers(ArrayList<BackTransition> records, int startIndex, int endIndex) {
        return Collections.emptySet();
    }

    public FragmentStateCore createOrGetFragmentStateManager(FragmentCore fragment) {
        return new FragmentStateCore();
    }

    public void updateOnBackPressedCallbackEnabled() {
    }

    /**
     * This is always false and pops nothing, unlike FragmentManager, which pops the top entry and
     * returns true when one existed.
     */
    public boolean popBackStackImmediate() {
        return false;
    }

    public boolean z(boolean allowStateLoss) {
        return false;
    }

    public void E() {
    }
}
