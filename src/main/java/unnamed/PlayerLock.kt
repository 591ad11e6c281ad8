/*
 * A single shared object that player calls synchronize on.
 */
package unnamed

/** The one lock that player calls (start, seek, volume, release) of the live and VOD views share. */
object PlayerLock {
    @JvmField
    val lock = Any()
}
