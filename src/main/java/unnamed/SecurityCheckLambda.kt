package unnamed

import com.obtatro.app.OBTATROApplication
import com.obtatro.app.util.SecurityManager
import com.obtatro.app.util.SecurityState

/**
 * Runs the security check and stores its result; if the check throws, a result with
 * default values is stored instead.
 */
internal suspend fun securityCheckLambda(application: OBTATROApplication) {
    // An Exception becomes a default SecurityCheckResult, so lastResult is always set. Errors still
    // propagate.
    val result: SecurityManager.SecurityCheckResult = try {
        SecurityManager.performSecurityCheck(application)
    } catch (e: Exception) {
        SecurityManager.SecurityCheckResult()
    }
    SecurityState.lastResult.set(result)
}
