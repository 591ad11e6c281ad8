/*
 * Carries the outcome of an execute step: the image, whether it was sampled, its data source, and
 * a disk-cache key that may be null.
 */
package unnamed

internal data class ExecuteResult(
    val image: Image,
    val isSampled: Boolean,
    val dataSource: DataSource,
    val diskCacheKey: String?
) {
    /**
     * Written out so the text names ExecuteResult instead of the class name a data class would
     * print.
     */
    override fun toString(): String =
        "ExecuteResult(image=$image, isSampled=$isSampled, dataSource=$dataSource, diskCacheKey=$diskCacheKey)"
}
