/*
 * A suspending function value that passes a category id, page and page size to one of three
 * VodRepository list queries, chosen by its variant, and returns that query's Result unchanged.
 */
package unnamed

import com.obtatro.app.data.repository.VodRepository

class VodListReference(
    private val variant: Int,
    private val repo: VodRepository
) : suspend (Long, Int, Int) -> Result<Any?> {
    override suspend fun invoke(categoryId: Long, page: Int, pageSize: Int): Result<Any?> =
        when (variant) {
            0 -> repo.getHotRecommendations(categoryId, page, pageSize)
            1 -> repo.getLatestReleases(categoryId, page, pageSize)
            else -> repo.getLatestUpdates(categoryId, page, pageSize)
        }
}
