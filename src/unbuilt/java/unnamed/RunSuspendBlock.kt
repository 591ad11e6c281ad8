/*
 * Adapts a SuspendBlock into a resumable one-argument function. On the first run it calls the
 * block with this object as its continuation, and a resume after suspension returns the value the
 * block finished with.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

class RunSuspendBlock(val block: SuspendBlock, continuation: Continuation<Any?>?) : SuspendLambda(1, continuation), OneParamFunction {
    var label = 0

    override fun create(completion: Continuation<*>): Continuation<Unit> {
        return RunSuspendBlock(block, completion as Continuation<Any?>)
    }

    override fun invoke(completion: Any?): Any? {
        return (create(completion as Continuation<*>) as RunSuspendBlock).invokeSuspend(Result.success(UnitValue.INSTANCE))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspendResult = COROUTINE_SUSPENDED
        val resultValue = result.value
        val label = this.label
        // Label 1 means the block already ran and suspended, so the resumed value is its result,
        // rethrown first if it is a failure. Any other label is invalid.
        if (label != 0) {
            if (label == 1) {
                RuntimeHelpers.throwOnFailure(resultValue)
                return resultValue
            }
            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        RuntimeHelpers.throwOnFailure(resultValue)
        this.label = 1
        val value = block.invoke(this)
        if (value === suspendResult) {
            return suspendResult
        }
        return value
    }
}
