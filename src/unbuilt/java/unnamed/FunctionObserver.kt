/*
 * Adapts a function value to a lifecycle Observer. Each change is passed to the function, and
 * equality and hashing go through that same function. Every branch on kind behaves the same way.
 */
package unnamed

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

class FunctionObserver(
    val kind: Int,
    val function: OnCloseAction
) : Observer<Any?>, FunctionAdapter {

    override fun equals(other: Any?): Boolean {
        return when (kind) {
            // Matches any Observer that is also a FunctionAdapter whose functionDelegate equals
            // this function. Identity does not matter, so two wrappers of one function count as
            // equal.
            0, 1, 2, 3 -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
            else -> other is Observer<*> && other is FunctionAdapter && function == other.functionDelegate
        }
    }

    override val functionDelegate: FunctionDelegate<*>
        get() = when (kind) {
            0, 1, 2, 3 -> function
            else -> function
        }

    override fun hashCode(): Int {
        return when (kind) {
            0, 1, 2, 3 -> function.hashCode()
            else -> function.hashCode()
        }
    }

    override fun onChanged(value: Any?) {
        when (kind) {
            0, 1, 2, 3 -> function.invoke(value)
            else -> function.invoke(value)
        }
    }
}
