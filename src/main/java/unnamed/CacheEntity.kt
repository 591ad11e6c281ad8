package unnamed

/**
 * 缓存数据实体
 */
data class CacheEntity(
    val key: String,
    val value: String,
    val updatedAt: Long = System.currentTimeMillis()
)
