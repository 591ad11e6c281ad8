package unnamed

/**
 * Stores [storedValue] under the PIN hash preference (phase 0) or the last UI tab preference (other phases).
 */
internal class DataStoreEditSuspend(private val storedValue: String, private val phase: Int) :
    suspend (MutablePreferences) -> UnitResult {
    override suspend fun invoke(preferences: MutablePreferences): UnitResult {
        // Every nonzero phase, not only 1, writes uiLastTab. Only 0 writes pinHash.
        when (phase) {
            0 -> preferences.set(PreferenceKeys.pinHash, storedValue)
            else -> preferences.set(PreferenceKeys.uiLastTab, storedValue)
        }
        return UnitResult
    }
}
