/*
 * Adds value access to AtomicReference, plus loop, which calls action on the current value
 * forever; action must return out or throw.
 */
package kotlinx.coroutines.internal

import java.util.concurrent.atomic.AtomicReference

internal var <T> AtomicReference<T>.value: T
    get() = get()
    set(value) {
        this.set(value)
    }

internal inline fun <T> AtomicReference<T>.loop(action: AtomicReference<T>.(T) -> Unit) {
    while (true) {
        action(this, value)
    }
}
