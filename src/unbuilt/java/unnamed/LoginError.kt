/*
 * A LoginState case holding an error message, printed as Error(message=...).
 */
package unnamed

data class LoginError(val message: String) : LoginState() {
    override fun toString(): String = "Error(message=$message)"
}
