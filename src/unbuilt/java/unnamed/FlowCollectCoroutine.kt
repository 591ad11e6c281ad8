/*
 * Coroutine body for DataStoreImpl with two modes picked by variant. Mode 0 collects
 * repository.source into a producer scope, with an update job tied to the flow's start and
 * completion. Any other variant delegates to DataStoreImpl.load.
 */
package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class FlowCollectCoroutine(
    val repository: DataStoreImpl,
    val variant: Int
) : suspend (Any?) -> Unit {

    override suspend fun invoke(scope: Any?) {
        when (variant) {
            0 -> collectFlow(scope as ProducerScope<Any?>)
            else -> loadInto(scope as DeferredTask)
        }
    }

    private suspend fun collectFlow(scope: ProducerScope<Any?>) {
        // The job is created LAZY, so it does not run until something starts it. The onStart hook
        // receives it, and onCompletion cancels it.
        val updateJob = scope.launch(
            start = CoroutineStart.LAZY,
            block = FlowCollectingLambda(repository, 0)
        )

        val flow = repository.source
            .onStart(LaunchBlock(updateJob, null, 0))
            .onCompletion(JobCancellationHandler(updateJob))

        val collector = ConflateCollector(0, scope)
        flow.collect(collector)
    }

    private suspend fun loadInto(scope: DeferredTask) {
        DataStoreImpl.load(repository, scope)
    }
}
