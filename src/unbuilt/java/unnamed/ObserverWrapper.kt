/*
 * Adapts a lambda to an Observer, with kind deciding which function type the handler is cast to
 * before use. Equality and hash code come from the wrapped function, so two wrappers over the same
 * handler are equal.
 */
package unnamed

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class ObserverWrapper<T>(
    val kind: Int,
    val handler: (Any?) -> Unit
) : Observer<T>, FunctionAdapter {

    /**
     * Any Observer that is also a FunctionAdapter can be equal to this one, not just another
     * ObserverWrapper.
     */
    override fun equals(other: Any?): Boolean =
        if (other is Observer<*> && other is FunctionAdapter)
            getFunctionDelegate() == other.getFunctionDelegate()
        else false

    override fun getFunctionDelegate(): Function<*> {
        // Kinds 0, 3 and 4 all use CaseLambda, and any kind outside 0 to 4 uses StateCallback; a
        // handler of a different type fails the cast.
        return when (kind) {
            0 -> handler as CaseLambda
            1 -> handler as UiStateObserver
            2 -> handler as ActivityCallback2
            3 -> handler as CaseLambda
            4 -> handler as CaseLambda
            else -> handler as StateCallback
        }
    }

    override fun hashCode(): Int =
        when(kind) {
            0 -> (handler as CaseLambda).hashCode()
            1 -> (handler as UiStateObserver).hashCode()
            2 -> (handler as ActivityCallback2).hashCode()
            3 -> (handler as CaseLambda).hashCode()
            4 -> (handler as CaseLambda).hashCode()
            else -> (handler as StateCallback).hashCode()
        }

    override fun onChanged(value: T) {
        when (kind) {
            0 -> (handler as CaseLambda).invoke(value)
            1 -> (handler as UiStateObserver).invoke(value)
            2 -> (handler as ActivityCallback2).invoke(value)
            3 -> (handler as CaseLambda).invoke(value)
            4 -> (handler as CaseLambda).invoke(value)
            else -> (handler as StateCallback).invoke(value)
        }
    }
}
