/*
 * Holds the saved state of a suspending call into TimedExecutor.execute: index, action, ref,
 * result and label. invokeSuspend stores the resumed result and calls execute(0L, null, this)
 * again.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class FlowCollectorContinuation(@JvmField val provider: TimedExecutor, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {

    @JvmField
    var index: Long = 0

    @JvmField
    var action: Callback0? = null

    @JvmField
    var ref: Ref.ObjectRef<Any?>? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit is set and the low bits are kept; for example, label 1 becomes -2147483647.
        this.label = label or Integer.MIN_VALUE
        return provider.execute(0L, null, this)
    }
}
