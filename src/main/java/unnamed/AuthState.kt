/*
 * Authorization states as a sealed hierarchy, so a when over AuthState can cover every case
 * without an else branch.
 */
package unnamed

/**
 * What the authorization screen shows; AuthViewModel.authState carries it to AuthActivity.
 */
sealed class AuthState

object AuthIdle : AuthState()

object AuthLoading : AuthState()

object AuthSuccess : AuthState()

/** A check of the stored code is under way; [attempt] counts from 1. */
data class AuthValidating(val attempt: Int) : AuthState()

data class AuthorizedCached(val remainingDays: Long) : AuthState()

data class AuthFailed(val message: String) : AuthState()
