/*
 * A coroutine frame for outer.resume. It keeps owner and session between suspensions, then on
 * resume stores the result, flags label and calls resume again.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class SuspendContinuationState(val outer: FlowSource, completion: ContinuationImpl?) : ContinuationImpl(completion) {
    var owner: FlowSource? = null
    var session: ConfigSnapshot? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return outer.resume(this)
    }
}
