/*
 * A coroutine frame that keeps loadChannels' locals across suspensions. invokeSuspend stores the
 * result, sets label's sign bit, and re-enters loadChannels with null arguments and this frame as
 * its continuation.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ChannelLoadContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var source: ExecuteResult? = null
    var channelState: ChannelListState? = null
    var categoryState: Options? = null
    var repository: ResponseCallback? = null
    var items: List<Any?>? = null
    var index: Int = 0
    var count: Int = 0
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        label = label or Integer.MIN_VALUE
        return ViewFinder.loadChannels(null, null, null, null, this)
    }
}
