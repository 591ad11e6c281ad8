package unnamed

/**
 * Suspend block that fails with a NullPointerException when invoked.
 */
class SuspendThrowLambda : suspend () -> Unit {
    /**
     * Every call fails; callers must handle the NullPointerException.
     */
    override suspend fun invoke() {
        throw NullPointerException()
    }
}
