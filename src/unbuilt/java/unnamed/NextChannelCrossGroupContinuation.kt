/*
 * Holds the locals and resume state of LiveViewModel.nextChannelCrossGroup across suspensions.
 * Each resume stores the result and re-enters that function with this object as its continuation.
 */
package unnamed

import com.obtatro.app.ui.live.LiveViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Suspension state of LiveViewModel.nextChannelCrossGroup. */
@Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
class NextChannelCrossGroupContinuation(
    val viewModel: LiveViewModel,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var count: Int = 0

    var result: Result<Any?> = Result.success(null)

    var index: Int = 0

    var groupList: List<*>? = null

    var groupItem: Any? = null

    var resumeFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit of resumeFlags marks this as a resume rather than a fresh call.
        resumeFlags = resumeFlags or Int.MIN_VALUE
        // Resume the suspended call with this continuation
        return (viewModel::nextChannelCrossGroup).startCoroutineUninterceptedOrReturn(this)
    }
}
