package unnamed;

import kotlin.Lazy;

/** Stand-in for a library internal: the host whose lazy value SwitchedSupplier kind 12 reads through Callbacks. Only the members that SwitchedSupplier calls. */
public class CallbacksHost {
    public Lazy<Object> lazyValue;
}
