/*
 * Kinds a favourite can be, each keeping its own id set.
 */
package unnamed

/**
 * What a favourite is: each type has its own id set in PreferencesManager.
 */
enum class ContentType {
    LIVE,
    MOVIES,
    SERIES
}
