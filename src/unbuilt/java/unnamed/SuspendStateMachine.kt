/*
 * Holds the saved state of a suspending RequestFactory.resolveDownloadPath call: refs to the old
 * and new download paths, plus result and label. invokeSuspend stores the resumed result and calls
 * resolveDownloadPath again with this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class SuspendStateMachine(@JvmField val provider: RequestFactory, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {

    @JvmField
    var oldSuitableDownloadPath: Ref.ObjectRef<Any?>? = null

    @JvmField
    var newSuitableDownloadPath: Ref.ObjectRef<Any?>? = null

    @JvmField
    var result: Any? = null

    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit while keeping the stored step; for example, label 2 becomes
        // -2147483646.
        this.label = label or Integer.MIN_VALUE
        return RequestFactory.resolveDownloadPath(provider, this)
    }
}
