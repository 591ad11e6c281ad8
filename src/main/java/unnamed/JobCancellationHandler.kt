/*
 * Wraps a Job as a suspending callback that takes a flow collector and an optional throwable, and
 * cancels that job whatever the arguments are.
 */
package unnamed

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector

class JobCancellationHandler(private val job: Job) : suspend (FlowCollector<Any?>, Throwable?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, cause: Throwable?) {
        job.cancel()
    }
}
