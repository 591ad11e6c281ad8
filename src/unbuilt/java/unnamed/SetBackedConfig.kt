/*
 * Value holder pairing a key set with an optional fallback Version, compared and hashed by both,
 * with a shared EMPTY instance built from a fresh ConfigBuilder's entries.
 */
package unnamed

class SetBackedConfig(val keys: Set<*>, val fallback: Version?) {

   override fun equals(other: Any?): Boolean {
      if (other is SetBackedConfig) {
         if (other.keys == keys && other.fallback == fallback) {
            return true
         }
      }

      return false
   }

   override fun hashCode(): Int {
      val fallbackHash: Int = fallback?.hashCode() ?: 0
      // A null fallback adds 0; for example, a key-set hash h with no fallback gives (h + 1517) *
      // 41.
      return (keys.hashCode() + 1517) * 41 + fallbackHash
   }

   companion object {
      @JvmField
      val EMPTY: SetBackedConfig = SetBackedConfig(ConfigBuilder().entries.toSet(), null)
   }
}
