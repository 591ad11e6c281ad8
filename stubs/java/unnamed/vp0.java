package unnamed;

/** Stand-in for a library internal: appcompat's MenuPresenter.Callback (R8 name vp0). Only the members that TaggedDelegate calls. */
public interface vp0 {
    void a(cp0 menu, boolean allMenusAreClosing);

    boolean x(cp0 subMenu);
}
