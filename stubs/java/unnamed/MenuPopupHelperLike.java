package unnamed;

/** Stand-in for a library internal: appcompat's MenuPopupHelper (the overflow popup that TaskRunnable case 0 shows). Only the members that TaskRunnable calls. */
public class MenuPopupHelperLike {
    public Object anchor;

    public boolean isShowing() {
        return false;
    }

    public void show(int x, int y, boolean useOffsets, boolean showTitle) {
    }
}
