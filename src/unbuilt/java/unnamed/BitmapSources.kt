/*
 * Builds an ImageDecoder.Source from an ImageSource, choosing the route by where the image lives.
 * A path on the system file system is decoded straight from the file. Otherwise the metadata type
 * selects assets, an asset file descriptor, an app resource or a raw buffer. Unknown types,
 * content sources below Q and resources of other packages yield null. Also exposes thin API 29
 * wrappers for opPackageName, Insets.of and Theme.rebase.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.graphics.ImageDecoder
import android.graphics.Insets
import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import androidx.annotation.RequiresApi

object BitmapSources {

    @RequiresApi(Build.VERSION_CODES.Q)
    fun Context.packageNameOf(): String = this.opPackageName

    @RequiresApi(Build.VERSION_CODES.Q)
    fun createInsets(left: Int, top: Int, right: Int, bottom: Int): Insets =
        Insets.of(left, top, right, bottom)

    @RequiresApi(Build.VERSION_CODES.Q)
    fun Resources.Theme.rebaseTheme() = rebase()

    fun createImageSource(imageSource: ImageSource, options: Options): ImageDecoder.Source? {
        // Plain files on the system file system can be decoded directly
        if (imageSource.fileSystem === FileSystem.SYSTEM) {
            val file = imageSource.filePath
            // A system source without a file path falls through to the metadata dispatch.
            if (file != null) return ImageDecoder.createSource(file.toFile())
        }
        return when (val source = imageSource.source) {
            is AssetMetadata -> options.context.createImageSourceFromAssets(source)
            is ContentMetadata -> options.context.createImageSourceFromInputStream(source)
            is ResourceMetadata -> options.context.createImageSourceFromResource(source)
            is RawSource -> ImageDecoder.createSource(source.buffer)
            else -> null
        }
    }

    private fun Context.createImageSourceFromAssets(source: AssetMetadata) =
        ImageDecoder.createSource(assets, source.path)

    private fun Context.createImageSourceFromInputStream(source: ContentMetadata): ImageDecoder.Source? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                // Needs Q because the decoder reads the descriptor through a stream wrapper.
                val descriptor = source.descriptor
                // Rewind to the start of the asset before handing it to the decoder
                Os.lseek(
                    descriptor.fileDescriptor,
                    descriptor.startOffset,
                    OsConstants.SEEK_SET
                )
                ImageDecoder.createSource(AssetDescriptorStream(descriptor))
            } catch (e: ErrnoException) {
                // A failed seek gives no source instead of decoding from a wrong offset.
                null
            }
        } else {
            null
        }

    private fun Context.createImageSourceFromResource(source: ResourceMetadata): ImageDecoder.Source? =
        if (source.packageName == packageName) {
            ImageDecoder.createSource(resources, source.resId)
        } else {
            null
        }
}
