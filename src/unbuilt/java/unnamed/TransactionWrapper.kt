package unnamed

suspend fun ResourceWrapper.runTransaction(string: String, block: OnCloseAction): Any? {
    val coroutineContext = connection.prepare(string)
    val result: Any?
    try {
        result = block.invoke(coroutineContext)
    } catch (throwable: Throwable) {
        // The prepared value is closed on both paths. On failure the throwable goes to
        // closeFinally before it is rethrown.
        RuntimeHelpers.closeFinally(coroutineContext, throwable)
        throw throwable
    }
    RuntimeHelpers.closeFinally(coroutineContext, null)
    return result
}
