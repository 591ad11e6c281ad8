package unnamed;

/** Stand-in for a library internal: the state StateOwner holds (SwitchedSupplier kind 11 reads it). Only the members that SwitchedSupplier calls. */
public class OwnerState {
    public boolean isActive() {
        return false;
    }

    public boolean isDone() {
        return true;
    }
}
