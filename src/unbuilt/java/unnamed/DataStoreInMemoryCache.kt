package unnamed

import kotlinx.coroutines.flow.MutableStateFlow

class DataStoreInMemoryCache {
    val stateFlow: MutableStateFlow<ResultValue> = MutableStateFlow(UnInitialized)

    fun getState(): ResultValue {
        return stateFlow.value
    }

    /**
     * From Error or Idle the new state always wins. From a Data only a strictly higher
     * version replaces it. A Final is kept. Any other state fails an assertion.
     */
    fun updateState(newState: ResultValue) {
        while (true) {
            val current = stateFlow.value
            var next: ResultValue = newState
            if (current !is ReadException) {
                if (current != UnInitialized) {
                    if (current !is Data) {
                        if (current is Final) {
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
