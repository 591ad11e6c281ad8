/*
 * Decodes one still bitmap from an ImageDecoder source while holding a semaphore permit, so
 * callers sharing the semaphore are limited to its permit count. HeaderListener writes into
 * isNullDrawable, and that flag is returned with the bitmap in DecodeResult.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.ImageDecoder
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Semaphore

class StaticImageDecoder(
    val source: ImageDecoder.Source,
    val closeable: AutoCloseable,
    val callback: Options,
    val semaphore: Semaphore,
) : SuspendAction {
    override suspend fun runSuspend(): DecodeResult {
        // Acquired outside the try, so a cancelled wait never releases a permit it did not take.
        semaphore.acquire()
        try {
            // The closeable is closed even when decoding throws.
            return closeable.use {
                val isNullDrawable = Ref.BooleanRef()
                val decoded: Bitmap = ImageDecoder.decodeBitmap(source, HeaderListener(this, isNullDrawable))
                DecodeResult(BitmapImage(decoded), isNullDrawable.element)
            }
        } finally {
            semaphore.release()
        }
    }
}
