/*
 * Suspends until source.awaitValue() produces a value, then returns it.
 */
package unnamed

object FilterLambda {
    suspend operator fun invoke(source: FlowSource, flag: Boolean) = source.awaitValue()
}
