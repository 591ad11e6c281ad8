/*
 * Stores the resumed result, flags the label and calls FlowEmitter.emit again with this object as
 * its state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// Continuation state for FlowEmitter.emit.
class EmitterContinuation(
    private val owner: FlowEmitter,
    continuation: Continuation<Any?>?
) : ContinuationImpl(continuation) {

    var label: Int = 0
    @JvmField
    var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set while the low bits keep the step, so label 1 becomes
        // Integer.MIN_VALUE + 1.
        label = label or Integer.MIN_VALUE
        return owner.emit(null, this)
    }
}
