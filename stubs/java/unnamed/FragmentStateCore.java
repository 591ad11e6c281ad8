package unnamed;

/** Stand-in for a library internal: androidx.fragment's FragmentStateManager. Only the members that BackPressedDispatcher calls. */
public class FragmentStateCore {
    public void moveToExpectedState() {
    }
}
