/*
 * Sets up a message channel whose closing is tied to the lifetime of a given scope. Construction
 * creates the channel and the counter. If the scope has a Job, it also registers a
 * ChannelCloseHandler that receives both handlers and this actor. consumer is only stored here.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel

/**
 * Holds an unlimited channel and a counter for a scope. When the scope's job completes,
 * a [ChannelCloseHandler] is invoked with the completion and undelivered-element handlers.
 */
class SimpleActor(
    @JvmField val scope: CoroutineScope,
    onComplete: CompletionCallback,
    onUndelivered: UndeliveredHandler,
    val consumer: FlowCollectCoroutine
) {
    /**
     * Unlimited capacity means sending never suspends for lack of buffer space.
     */
    @JvmField
    val channel = Channel<Any?>(Channel.UNLIMITED)

    val counter = TaggedDelegate()

    init {
        // A scope with no Job never installs the handler, so nothing runs when it ends.
        val job = scope.coroutineContext.get(Job.Key)
        job?.invokeOnCompletion(ChannelCloseHandler(onComplete, this, onUndelivered))
    }
}
