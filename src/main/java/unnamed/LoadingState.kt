/*
 * The states a list load passes through; Error carries the text to show.
 */
package unnamed

/** Progress of a list load (live categories, the VOD wall). */
sealed class LoadingState {
    object Idle : LoadingState()
    object Loading : LoadingState()
    object Success : LoadingState()
    data class Error(val message: String) : LoadingState()
}
