package unnamed;

/** Stand-in for a library internal: Tink's Keyset message (R8 name qf0). Only the members that TaggedDelegate calls. */
public class qf0 {
    public static void B(qf0 keyset, pf0 key) {
    }

    public java.util.List E() {
        return java.util.Collections.emptyList();
    }
}
