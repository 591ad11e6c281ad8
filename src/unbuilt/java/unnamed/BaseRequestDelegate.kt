package unnamed

import kotlinx.coroutines.Job

/** A [RequestDelegate] that wraps a [Job]. */
class BaseRequestDelegate(
    /** The job associated with this delegate. */
    val job: Job,
) : RequestDelegate {

    /**
     * Two delegates are equal exactly when they wrap equal jobs.
     */
    override fun equals(other: Any?) = other is BaseRequestDelegate && job == other.job

    override fun hashCode() = job.hashCode()

    override fun toString() = "BaseRequestDelegate(job=$job)"
}
