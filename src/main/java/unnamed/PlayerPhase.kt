/*
 * Lists the prepare phases in order. Inserting an entry between PREPARING and PREPARED shifts the
 * ordinals the watchdog reads.
 */
package unnamed

/**
 * Where a live prepare stands, as the player's info codes report it. The stall watchdog
 * (TaskRunnable kind 6) reads PREPARING to PREPARED by their ordinals 1 to 6.
 */
enum class PlayerPhase {
    IDLE,
    PREPARING,
    OPEN_INPUT,
    FIND_STREAM_INFO,
    COMPONENT_OPEN,
    DECODED,
    PREPARED,
    RENDERING,
    ERROR
}
