package unnamed

/**
 * Stores [key] under the PIN hash preference (phase 0) or the last UI tab preference (other phases).
 */
internal class DataStoreEditSuspend(private val key: String, private val phase: Int) :
    suspend (MutablePreferences) -> UnitResult {
    override suspend fun invoke(value: MutablePreferences): UnitResult {
        // Every nonzero phase, not only 1, writes uiLastTab. Only 0 writes pinHash.
        when (phase) {
            0 -> value.set(PreferenceKeys.pinHash, key)
            else -> value.set(PreferenceKeys.uiLastTab, key)
        }
        return UnitResult
    }
}
