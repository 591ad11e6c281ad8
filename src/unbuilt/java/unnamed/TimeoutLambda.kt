/*
 * Runs the probe for at most 400 ms, giving false on timeout or a null result.
 */
package unnamed

import kotlinx.coroutines.withTimeoutOrNull

class TimeoutLambda {
    suspend fun run(): Boolean {
        return withTimeoutOrNull(400L, TimeoutProbeLambda(2, null, 2)) as Boolean? ?: false
    }
}
