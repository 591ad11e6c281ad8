@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class StateMachineContinuation(
    @JvmField val owner: CacheLoader,
    completion: ContinuationImpl?
) : ContinuationImpl(completion) {

    @JvmField
    var frame: Frame? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var stateIndex: Int = 0

    override fun invokeSuspend(data: Result<Any?>): Any? {
        // Stores the resumed value so owner.resume can read it; frame and stateIndex persist
        // across suspensions.
        result = data
        // The sign bit tells the owner's state machine that it is being resumed.
        stateIndex = stateIndex or Int.MIN_VALUE
        return owner.resume(this)
    }
}
