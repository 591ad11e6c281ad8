/*
 * A one-argument callback that cancels the wrapped Cancellable and ignores the throwable it
 * receives.
 */
package unnamed

class CancelJobHandler(private val job: Cancellable, private val variant: Int) : Function1<Throwable?, Unit> {
    override fun invoke(throwable: Throwable?) {
        // Every variant cancels the same way.
        when (variant) {
            0 -> job.cancel()
            1 -> job.cancel()
            else -> job.cancel()
        }
    }
}
