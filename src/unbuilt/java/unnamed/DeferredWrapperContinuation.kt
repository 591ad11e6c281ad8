/*
 * Holds the suspended state of DeferredWrapper.awaitInternal, meaning saved locals, the last
 * result and a label; invokeSuspend records the result and re-enters awaitInternal with this
 * object.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlinx.coroutines.sync.Mutex

/** Continuation state for [DeferredWrapper.awaitInternal]. */
class DeferredWrapperContinuation(val wrapper: DeferredWrapper, completion: ContinuationImpl): ContinuationImpl(completion) {
    var deferred: DeferredWrapper? = null
    var mutex: Mutex? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return wrapper.awaitInternal(this)
    }
}
