/*
 * Runs one startup task chosen by the variant number against the repositories held by
 * OBTATROApplication: clearing caches, sending a drive report, or loading live categories.
 */
package unnamed

import com.obtatro.app.OBTATROApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Background jobs launched by OBTATROApplication, selected by variant.
 */
class StartupJob(
    private val variant: Int,
    private val application: OBTATROApplication
) {
    /**
     * Only variant 2 returns a real value, the live categories result; every other variant returns
     * Unit.
     */
    suspend fun run(): Any {
        when (variant) {
            0 -> clearCaches()
            1 -> try {
                // Any report failure is swallowed, so this job never throws to its launcher.
                application.driveReportRepository.report()
            } catch (e: Exception) {
            }
            // Unlike the other branches this one has no catch, so a failure from getLiveCategories
            // reaches the caller of run.
            2 -> return application.liveRepository.getLiveCategories(false)
            else -> try {
                withContext(Dispatchers.IO) {
                    // Any other variant re-runs the category fetch on the IO dispatcher and drops
                    // both its result and any exception.
                    StartupJob(2, application).run()
                }
            } catch (e: Exception) {
            }
        }
        return Unit
    }

    private suspend fun clearCaches() {
        // One try covers all three clears, so an exception from one clearCache call skips the
        // clears after it.
        try {
            // The repositories are set up lazily; skip the ones that are not ready yet
            runCatching { application.liveRepository }.getOrNull()?.clearCache()
            runCatching { application.epgRepository }.getOrNull()?.clearCache()
            runCatching { application.vodRepository }.getOrNull()?.clearCategoriesCache()
        } catch (e: Exception) {
        }
    }
}
