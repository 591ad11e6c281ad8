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
        val label = this.label
        // Setting the sign bit marks this as a resumed call, so emit reuses this state instead of
        // starting fresh.
        this.label = label or Integer.MIN_VALUE
        return this@EmitterContinuation.owner.emit(null, this)
    }
}
