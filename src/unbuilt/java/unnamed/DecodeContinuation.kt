/*
 * Holds the suspend state of CacheLoader.load. On resume it stores the result, sets label's sign
 * bit and calls load again with null and itself.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state for [CacheLoader.load].
 */
internal class DecodeContinuation(
    private val owner: CacheLoader,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var savedState: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(initialData: Result<Any?>): Any? {
        result = initialData
        label = label or Int.MIN_VALUE
        return owner.load(null, this)
    }
}
