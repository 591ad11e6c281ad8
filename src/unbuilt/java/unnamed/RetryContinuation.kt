/*
 * Resumes a suspended ResourceWrapper.retry call: invokeSuspend stores the result, sets the sign
 * bit of stateBits, and re-enters retry with this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RetryContinuation(
    private val outer: ResourceWrapper,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {

    internal var label: Int = 0
    internal var result: Any? = null
    internal var stateBits: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        this.stateBits = this.stateBits or Int.MIN_VALUE
        return outer.retry(null, null, this)
    }
}
