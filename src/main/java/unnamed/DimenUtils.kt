/*
 * Converts dp to pixels with the screen density and reads dimension resources as pixels.
 */
package unnamed

import android.content.Context
import androidx.annotation.DimenRes

/** Pixel conversions for the screens that size their cards and grids at run time. */
object DimenUtils {
    @JvmStatic
    fun density(context: Context): Float = context.resources.displayMetrics.density

    /**
     * Adding 0.5 rounds positive values half up: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     */
    @JvmStatic
    fun dpToPx(context: Context, dp: Float): Int = (dp * density(context) + 0.5f).toInt()

    @JvmStatic
    fun dimenPx(context: Context, @DimenRes id: Int): Int = context.resources.getDimensionPixelSize(id)

    @JvmStatic
    fun getDimension(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)
}
