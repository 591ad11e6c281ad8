package unnamed;

import androidx.lifecycle.ViewModelStoreOwner;

/** Stand-in for a library internal: lifecycle-viewmodel-savedstate's SavedStateHandlesProvider lazy view model (SwitchedSupplier kind 17). Only the members that SwitchedSupplier calls. */
public class SavedStateHandlesProvider {
    public static Object a(ViewModelStoreOwner owner) {
        return null;
    }
}
