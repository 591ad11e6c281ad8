package unnamed

/**
 * Represents a navigation item.
 */
data class NavigationItem(
    val id: Long,
    val name: String,
    val type: NavigationType,
    val password: String?
)

/** The screen a navigation card opens. */
enum class NavigationType { LIVE, VOD, FAVORITES, SETTINGS }
