package unnamed

import android.content.Context
import com.obtatro.app.util.AntiDebugDetector
import com.obtatro.app.util.IntegrityChecker
import kotlinx.coroutines.CoroutineScope

/**
 * Runs one security check selected by [phase]. If the check throws, the result is false,
 * except for the native library check (phase 3), which then yields true.
 */
internal class IntegrityCheckTask(private val context: Context, private val phase: Int) :
    suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val result = runCatching {
            when (phase) {
                0 -> AntiDebugDetector.isXposedInstalled(context)
                1 -> IntegrityChecker.verifyApkSignature(context)
                2 -> IntegrityChecker.verifyDexIntegrity(context)
                else -> IntegrityChecker.verifyNativeLibraryIntegrity(context)
            }
        }

        // A throwing native check counts as true; any other throwing check gives false.
        return result.getOrElse { phase == 3 }
    }
}
