/*
 * Adapts a BackPressedDispatcher to a no-argument function: mode 1 calls onBackPressed, and any
 * other mode calls invokeCallback.
 */
package unnamed

class ActionRunner(
    private val target: BackPressedDispatcher,
    private val mode: Int,
) : Function0<Unit> {
    override fun invoke() {
        when (mode) {
            0 -> target.invokeCallback()
            1 -> target.onBackPressed()
            else -> target.invokeCallback()
        }
    }
}
