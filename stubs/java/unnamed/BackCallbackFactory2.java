package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Stand-in for a library internal: an androidx.activity back event lambda that R8 merged by kind. Only the members that BackPressedDispatcher calls. */
public class BackCallbackFactory2 implements Function1<Object, Unit> {
    public BackCallbackFactory2(int kind, BackPressedDispatcher dispatcher) {
    }

    @Override
    public Unit invoke(Object event) {
        return Unit.INSTANCE;
    }
}
