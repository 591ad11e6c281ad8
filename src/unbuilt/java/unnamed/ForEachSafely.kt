/*
 * Collects suspend operations by handing the transform a SourceUpdateLambda that fills a shared
 * list, then runs every collected operation in order so one failure does not stop the rest.
 */
package unnamed

import java.util.ArrayList

internal object ForEachSafely {
    suspend fun forEachSafely(
        sources: List<Any?>,
        transform: InitializerApi
    ) {
        // The list is read only after updateData returns.
        val collected = ArrayList<suspend () -> Unit>()
        transform.updateData(SourceUpdateLambda(sources, collected, null, 0))
        // Every collected operation runs; the first failure is rethrown with the later ones suppressed.
        var primaryThrown: Throwable? = null
        collected.forEach { operator ->
            try {
                operator()
            } catch (throwable: Throwable) {
                // Copied to a local val so the captured var can be smart-cast to non-null.
                val existing = primaryThrown
                if (existing == null) {
                    primaryThrown = throwable
                } else {
                    ThrowableUtils.addSuppressed(existing, throwable)
                }
            }
        }
        primaryThrown?.let { throw it }
    }
}
