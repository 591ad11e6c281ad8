package unnamed;

/** Stand-in for a library internal: androidx.fragment's back stack change listeners. Only the members that BackPressedDispatcher calls. */
public class BackStackListeners {
    public static void notifyCommitted() {
    }
}
