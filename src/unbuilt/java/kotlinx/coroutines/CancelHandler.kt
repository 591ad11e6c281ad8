/*
 * Represents a handler called with the cancellation cause, which may be null; UserSupplied
 * forwards each call to a wrapped lambda and names it by class and hex address.
 */
package kotlinx.coroutines

internal interface CancelHandler : NotCompleted {
    operator fun invoke(cause: Throwable?)

    class UserSupplied(private val handler: (Throwable?) -> Unit) : CancelHandler {
        override operator fun invoke(cause: Throwable?) {
            return handler.invoke(cause)
        }

        override fun toString(): String {
            return "CancelHandler.UserSupplied[" + handler.classSimpleName + '@' + this.hexAddress + ']'
        }
    }
}
