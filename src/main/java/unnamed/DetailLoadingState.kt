/*
 * States one load passes through; Error carries its message, and PasswordRequired is separate so
 * the screen can prompt rather than show an error.
 */
package unnamed

/** Progress of a single load (a VOD category page, a content's details). */
sealed class DetailLoadingState {
    object Idle : DetailLoadingState()
    object Loading : DetailLoadingState()
    object Success : DetailLoadingState()
    data class Error(val message: String) : DetailLoadingState()
    /** A locked VOD category refused its contents: VodActivity asks for the password. */
    object PasswordRequired : DetailLoadingState()
}
