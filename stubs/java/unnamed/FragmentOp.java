package unnamed;

/** Stand-in for a library internal: an operation of androidx.fragment's BackStackRecord. Only the members that BackPressedDispatcher calls. */
public class FragmentOp {
    public FragmentCore fragment;
}
