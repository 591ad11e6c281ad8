package unnamed;

/** Stand-in for a library internal: lifecycle-livedata's CoroutineLiveData (internal there), whose block starter SwitchedSupplier kind 6 runs. Only the members that SwitchedSupplier calls. */
public class CoroutineLiveData<T> {
    public static Object a(CoroutineLiveData<?> liveData) {
        return null;
    }
}
