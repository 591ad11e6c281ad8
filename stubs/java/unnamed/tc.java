package unnamed;

/** Stand-in for a library internal: a material BottomSheetBehavior task (R8 name tc). Only the members that TaggedDelegate calls. */
public class tc {
    public tc(int kind, Object target) {
    }
}
