/*
 * Creates one SQLiteConnection per holder on first use and wraps it in a ResourceWrapper carried
 * as a ConnectionElement in the coroutine context. Nested useResource calls in that coroutine
 * reuse the wrapper found there. close releases the connection only if it was ever created.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

internal class CoroutineResourceHolder(
    val contextHolder: ScopeHolder,
    val cacheKey: String,
    private val factory: suspend (ScopeHolder) -> Any
) : ConnectionPool {

    private val lazyResource: Lazy<Any?> = lazy(UiEffect(14, this))

    override suspend fun <R> useResource(shared: Boolean, block: suspend (ResourceWrapper) -> R): R {
        val wrapper = coroutineContext[ConnectionElement]?.wrapper
        if (wrapper != null) {
            return block(wrapper)
        }
        val resourceWrapper = ResourceWrapper(factory, lazyResource.value as SQLiteConnection)
        return withContext(ConnectionElement(resourceWrapper)) { block(resourceWrapper) }
    }

    override fun close() {
        if (lazyResource.isInitialized()) (lazyResource.value as SQLiteConnection).close()
    }
}
