/*
 * Bundles a context with immutable sizing, precision, caching and file-system settings and extras,
 * as a copyable data class.
 */
package unnamed

import android.content.Context

internal data class Options(
    val context: Context,

    val size: Size,

    val scale: Scale,

    val precision: Precision,

    val diskCacheKey: String?,

    val fileSystem: FileSystem,

    val memoryCachePolicy: CachePolicy,

    val diskCachePolicy: CachePolicy,

    val networkCachePolicy: CachePolicy,

    val extras: Extras
)
