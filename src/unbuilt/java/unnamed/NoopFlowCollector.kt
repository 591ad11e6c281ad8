package unnamed

import kotlinx.coroutines.flow.FlowCollector

class NoopFlowCollector {
    /**
     * Returns at once; the collector receives no values.
     */
    suspend fun run(collector: FlowCollector<Any?>) {
        // Completes without emitting anything.
    }
}
