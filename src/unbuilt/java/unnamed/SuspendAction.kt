/*
 * A single suspending operation that returns any result or null.
 */
package unnamed

interface SuspendAction {
    suspend fun runSuspend(): Any?
}
