package unnamed;

/** Stand-in for a library internal: appcompat's BaseMenuPresenter (R8 name nd). Only the members that TaggedDelegate calls. */
public class nd {
    public cp0 c;
    public vp0 e;
}
