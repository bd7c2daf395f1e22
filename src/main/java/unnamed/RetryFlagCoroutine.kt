package unnamed

/** Refreshes with [key]; a failure carries the retry count when [key] is set, else [fallbackCount]. */
suspend fun retryOnFlag(client: AuthRepository, fallbackCount: Int, key: Boolean): PairResult {
    val result = try {
        client.refresh(key)
    } catch (e: Throwable) {
        // When key is false, the policy is not queried and fallbackCount is used instead.
        FailureResult(e, if (key) client.retryPolicy().count() else fallbackCount)
    }
    return PairResult(result, key)
}

/** Wraps fetch() in ValueResult(result, hash, count). */
suspend fun retryFlag(client: AuthRepository, fallbackCount: Int, key: Boolean): ValueResult {
    val result = client.fetch()
    val count = if (key) client.retryPolicy().count() else fallbackCount
    // A null result hashes to 0.
    return ValueResult(result, result?.hashCode() ?: 0, count)
}
