package unnamed;

import androidx.lifecycle.MediatorLiveData;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/** Stand-in for a library internal: lifecycle-livedata's switchMap step (an internal lambda of androidx.lifecycle.Transformations). Only the members that UiStateObserver calls. */
public class Transformations {
    public static Object e(Function1<Object, Object> transform, Ref.ObjectRef<?> current, MediatorLiveData<?> result, Object value) {
        return Unit.INSTANCE;
    }
}
