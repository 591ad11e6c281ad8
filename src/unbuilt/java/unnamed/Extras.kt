/*
 * Wraps a map of extras; EMPTY comes from an unconfigured ExtrasBuilder.
 */
package unnamed

data class Extras(val data: Map<*, *>) {
    companion object {
        @JvmField
        val EMPTY: Extras = ExtrasBuilder().build()
    }
}
