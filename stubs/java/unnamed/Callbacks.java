package unnamed;

/** Stand-in for a library internal: the holder of a lazy value in a library that R8 merged into SwitchedSupplier (kind 12). Only the members that SwitchedSupplier calls. */
public class Callbacks {
    public CallbacksHost host;
}
