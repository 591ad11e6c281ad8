package unnamed;

/** Stand-in for a library internal: Tink's key template conversion (R8 name q41). Only the members that TaggedDelegate calls. */
public class q41 {
    public static re0 e(bf0 template) {
        return null;
    }
}
