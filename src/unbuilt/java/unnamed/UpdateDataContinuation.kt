/*
 * Keeps two file handles, a scope state, the result and label across suspensions of
 * SuspendingCloseScope.executeAndClose. On resume it stores the result, sets label's sign bit and
 * calls executeAndClose again with null and itself.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state for [SuspendingCloseScope.executeAndClose].
 */
internal class UpdateDataContinuation(
    private val owner: SuspendingCloseScope,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var firstHandle: FileHandle? = null
    var secondHandle: FileHandle? = null
    var state: ScopeState? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(initialData: Result<Any?>): Any? {
        result = initialData
        label = label or Int.MIN_VALUE
        return owner.executeAndClose(null, this)
    }
}
