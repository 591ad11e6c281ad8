package unnamed

suspend fun ResourceWrapper.runTransaction(sql: String, block: OnCloseAction): Any? {
    val statement = connection.prepare(sql)
    val result: Any?
    try {
        result = block.invoke(statement)
    } catch (throwable: Throwable) {
        // The prepared value is closed on both paths. On failure the throwable goes to
        // closeFinally before it is rethrown.
        RuntimeHelpers.closeFinally(statement, throwable)
        throw throwable
    }
    RuntimeHelpers.closeFinally(statement, null)
    return result
}
