/*
 * Applies one preferences edit chosen by variant, using itemId as a value or as part of a key.
 * Variants 0 and 2 read the liveUnlockedCategories string set, treat a missing entry as empty, and
 * store what ia1.d or ia1.c returns for that set and itemId as text. Variant 1 works on the key
 * "vod.resume." followed by itemId. Variant 3 stores itemId under pinLastUnlockTime, and any other
 * variant stores it under pinCooldownUntil.
 */
package unnamed

class VodStorageUpdater(private val itemId: Long, private val variant: Int) : suspend (lr0) -> Unit {

    override suspend fun invoke(mutablePreferences: lr0) {
        when (this.variant) {
            0 -> {
                val preferenceKey = PreferenceKeys.liveUnlockedCategories
                val currentSet = mutablePreferences.b(preferenceKey) as Set<String>? ?: emptySet()
                mutablePreferences.e(preferenceKey, ia1.d(currentSet, this.itemId.toString()))
                return Unit
            }
            1 -> {
                val preferenceKey = cy0("vod.resume." + this.itemId)
                mutablePreferences.c()
                mutablePreferences.a.remove(preferenceKey)
                return Unit
            }
            2 -> {
                val preferenceKey = PreferenceKeys.liveUnlockedCategories
                val currentSet = mutablePreferences.b(preferenceKey) as Set<String>? ?: emptySet()
                mutablePreferences.e(preferenceKey, ia1.c(currentSet, this.itemId.toString()))
                return Unit
            }
            3 -> {
                mutablePreferences.d(PreferenceKeys.pinLastUnlockTime, this.itemId)
                return Unit
            }
            else -> {
                mutablePreferences.d(PreferenceKeys.pinCooldownUntil, this.itemId)
                return Unit
            }
        }
    }
}
