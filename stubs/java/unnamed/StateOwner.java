package unnamed;

/** Stand-in for a library internal: the owner of a state in a library that R8 merged into SwitchedSupplier (kind 11). Only the members that SwitchedSupplier calls. */
public class StateOwner {
    public OwnerState state;
}
