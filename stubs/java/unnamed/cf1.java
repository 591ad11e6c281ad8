package unnamed;

/** Stand-in for a library internal: appcompat's SubMenuBuilder (R8 name cf1). Only the members that TaggedDelegate calls. */
public class cf1 extends cp0 {
    public cp0 z;
}
