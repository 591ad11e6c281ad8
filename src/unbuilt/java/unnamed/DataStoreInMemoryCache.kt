package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class DataStoreInMemoryCache {
    val stateFlow: MutableStateFlow<ResultValue> = MutableStateFlow(IdleState)

    fun getState(): ResultValue {
        return stateFlow.value
    }

    /**
     * From Error or Idle the new state always wins. From a ValueWrapper only a strictly higher
     * version replaces it. A FailureResult is kept. Any other state fails an assertion.
     */
    fun updateState(newState: ResultValue) {
        while (true) {
            val current = stateFlow.value
            var next: ResultValue = newState
            if (current !is ErrorResult) {
                if (current != IdleState) {
                    if (current !is ValueWrapper) {
                        if (current is FailureResult) {
                            next = current
                        } else {
                            Assertions.noBranchMatched()
                            return
                        }
                    } else if (newState.version <= current.version) {
                        next = current
                    }
                }
            }
            // Retries if another thread changed the state between the read and the swap.
            if (stateFlow.compareAndSet(current, next)) {
                return
            }
        }
    }
}
