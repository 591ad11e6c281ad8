package unnamed;

/** Stand-in for a library internal: a library lambda that R8 merged by kind (okio's zip entry filter is kind 5). Only the members that SwitchedSupplier calls. */
public class CallableSwitch {
    public CallableSwitch(int kind) {
    }
}
