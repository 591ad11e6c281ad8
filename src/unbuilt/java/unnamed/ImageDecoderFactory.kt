/*
 * Makes a StaticImageDecoder only when the request resolves to ARGB_8888 or HARDWARE and an image
 * source can be created; otherwise it returns null.
 */
package unnamed

import android.graphics.Bitmap
import kotlinx.coroutines.sync.Semaphore

class ImageDecoderFactory(val semaphore: Semaphore) : TaskFactory {
    /**
     * By default, all decoders share a semaphore with 4 permits.
     */
    constructor() : this(Semaphore(4));

    override fun decode(result: SourceFetchResult, requestConfig: Options): SuspendAction? =
        when (ConfigResolver.resolveConfig(requestConfig)) {
            Bitmap.Config.ARGB_8888, Bitmap.Config.HARDWARE -> {
                BitmapSources.createImageSource(result.source, requestConfig)?.let { source ->
                    StaticImageDecoder(source, result.source, requestConfig, semaphore)
                }
            }

            else -> null
        }
}
