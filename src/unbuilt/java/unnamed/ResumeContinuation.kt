package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class ResumeContinuation(
    val owner: DataUpdater,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {

    /**
     * Result passed to [invokeSuspend].
     */
    var result: Any? = null

    /**
     * Current label for this continuation.
     */
    var label: Int = 0

    /**
     * Local variables that need to be persisted across suspension.
     */
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null

    var session: DataStoreImpl? = null

    var objectRef: Ref.ObjectRef<Any?>? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Setting the sign bit marks this call as a resumption, so updateData continues from label
        // instead of starting over.
        label = label or Int.MIN_VALUE
        // The first argument is null; resumed state comes from this continuation's fields.
        return owner.updateData(null, this)
    }
}
