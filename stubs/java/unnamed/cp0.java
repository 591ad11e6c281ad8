package unnamed;

/** Stand-in for a library internal: appcompat's MenuBuilder (R8 name cp0). Only the members that TaggedDelegate calls. */
public class cp0 {
    public cp0 k() {
        return this;
    }

    public void c(boolean closeAllMenus) {
    }
}
