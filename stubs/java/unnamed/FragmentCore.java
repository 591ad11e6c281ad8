package unnamed;

/** Stand-in for a library internal: the fields of androidx.fragment's Fragment that FragmentManager's back callback uses. Only the members that BackPressedDispatcher calls. */
public class FragmentCore {
    public boolean m;
    public Object F;
}
