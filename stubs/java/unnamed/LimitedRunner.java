package unnamed;

/** Stand-in for a library internal: the owner of a lazily created value in a library that R8 merged into SwitchedSupplier (kind 2). Only the members that SwitchedSupplier calls. */
public class LimitedRunner {
    public static Object createLazyValue(LimitedRunner runner) {
        return null;
    }
}
