package unnamed

/**
 * Reads the loader's current result. On failure the error is wrapped in an
 * [ReadException] carrying the coordinator's count. The result is paired with `true`.
 */
internal suspend fun resultWrapLambda(loader: DataStoreImpl): Pair<ResultValue, Boolean> {
    // A failed read becomes a ReadException instead of propagating, and the flag is true either
    // way.
    val result: ResultValue = try {
        loader.readState(true) as ResultValue
    } catch (e: Throwable) {
        val coordinator = loader.coordinator()
        ReadException(e, coordinator.count())
    }
    return Pair(result, true)
}
