/*
 * Holds defaults for the file system, coroutine contexts, cache policies, placeholder, error and
 * fallback factories, size resolution, scale, precision and extras. Every parameter has a default,
 * so DEFAULT is built with no arguments, and copy() can override single fields.
 */
package unnamed

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Dispatchers

public data class ImageDefaults(
    public val fileSystem: FileSystem = FileSystem.DEFAULT,
    public val interceptorCoroutineContext: CoroutineContext = EmptyCoroutineContext,
    public val fetcherCoroutineContext: CoroutineContext = Dispatchers.IO,
    public val decoderCoroutineContext: CoroutineContext = Dispatchers.IO,
    public val memoryCachePolicy: CachePolicy = CachePolicy.ENABLED,
    public val diskCachePolicy: CachePolicy = CachePolicy.ENABLED,
    public val networkCachePolicy: CachePolicy = CachePolicy.ENABLED,
    public val placeholderFactory: OnCloseAction = SizeConstants.DEFAULT_FACTORY,
    public val errorFactory: OnCloseAction = SizeConstants.DEFAULT_FACTORY,
    public val fallbackFactory: OnCloseAction = SizeConstants.DEFAULT_FACTORY,
    public val sizeResolver: SizeResolver = SizeResolver.DEFAULT,
    public val scale: Scale = Scale.FIT,
    public val precision: Precision = Precision.EXACT,
    public val extras: Extras = Extras.DEFAULT,
) {

    /**
     * The output is labelled Defaults rather than the class name, and any new constructor field
     * must also be added here to be printed.
     */
    override fun toString(): String =
        "Defaults(fileSystem=$fileSystem, interceptorCoroutineContext=$interceptorCoroutineContext, " +
            "fetcherCoroutineContext=$fetcherCoroutineContext, decoderCoroutineContext=$decoderCoroutineContext, " +
            "memoryCachePolicy=$memoryCachePolicy, diskCachePolicy=$diskCachePolicy, " +
            "networkCachePolicy=$networkCachePolicy, placeholderFactory=$placeholderFactory, " +
            "errorFactory=$errorFactory, fallbackFactory=$fallbackFactory, sizeResolver=$sizeResolver, " +
            "scale=$scale, precision=$precision, extras=$extras)"

    public companion object {
        @JvmField
        public val DEFAULT: ImageDefaults = ImageDefaults()
    }
}
