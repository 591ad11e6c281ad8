/*
 * A serializable holder for two values; toString prints them as, for example, "(1, null)".
 */
package unnamed

import java.io.Serializable

data class Pair(@JvmField val first: Any?, @JvmField val second: Any?) : Serializable {
    override fun toString(): String {
        return "(${first}, ${second})"
    }
}
