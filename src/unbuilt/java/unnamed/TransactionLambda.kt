package unnamed

import kotlinx.coroutines.CoroutineScope

class TransactionLambda<R>(private val block: suspend () -> R) {
    suspend fun run(scope: CoroutineScope): R? {
        // block runs only inside a TransactionElement; otherwise null is returned if
        // invalidState does not throw.
        if (scope.coroutineContext.get(TransactionElement.KEY) != null) {
            return block()
        }
        Failures.invalidState("Expected a TransactionElement in the CoroutineContext but none was found.")
        return null
    }
}
