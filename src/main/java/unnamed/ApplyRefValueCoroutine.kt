package unnamed

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

/**
 * Builds a coroutine block that passes the value currently held in [ref] to [action].
 */
fun <T> applyRefValue(action: (T) -> Unit, ref: Ref.ObjectRef<T>): suspend CoroutineScope.() -> Unit = {
    action(ref.element)
}
