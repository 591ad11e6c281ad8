/*
 * Runs a transaction block on the scope's own dispatcher, with a TransactionElement and the
 * database's thread-local added to the context. It then resumes a waiting continuation with the
 * block's result.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.withContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.resume

class WithContextLambda(
    private val database: RoomDatabase,
    private val continuation: CancellableContinuation<Any?>,
    private val block: TransactionLambda
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Throws a NullPointerException if the scope has no ContinuationInterceptor.
        val base = scope.coroutineContext[ContinuationInterceptor]!!
        val chain = base + TransactionElement(base)
        // asContextElement sets the thread-local to chain while the block runs on a thread and
        // restores the previous value afterwards.
        val contextWithTl = chain + database.contextThreadLocal.asContextElement(chain)
        val result = withContext(contextWithTl, block)
        // Reached only when the block returns normally. An exception from withContext propagates
        // instead.
        continuation.resume(result)
    }
}
