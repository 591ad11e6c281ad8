/*
 * Adapts an Android Drawable to the Image interface: drawing goes straight to the wrapped
 * drawable, and width and height are read through ImageConfigs. Equality uses the wrapped drawable
 * alone.
 */
package unnamed

import android.graphics.Canvas
import android.graphics.drawable.Drawable

/**
 * An image that wraps a [Drawable].
 */
class DrawableImage(drawable: Drawable) :
    Image {
    private val drawable: Drawable

    init {
        this.drawable = drawable
    }

    override fun shareable(): Boolean {
        return false
    }

    override fun width(): Int {
        return ImageConfigs.widthOf(drawable)
    }

    override fun draw(canvas: Canvas) {
        drawable.draw(canvas)
    }

    override fun height(): Int {
        return ImageConfigs.heightOf(drawable)
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is DrawableImage) {
            return false
        }
        return drawable == o.drawable
    }

    override fun getSize(): Long {
        // Multiplying by 4L first makes the arithmetic Long, so large dimensions do not overflow
        // Int. For example, 10 high and 20 wide gives 10 * 4 * 20 = 800.
        val size: Long = ImageConfigs.heightOf(drawable) * 4L * ImageConfigs.widthOf(
            drawable
        )
        // A negative product becomes 0; for example, a height of -1 and a width of 10 gives -40.
        return if (size < 0) 0 else size
    }

    override fun hashCode(): Int {
        var result = drawable.hashCode()
        // shareable() always returns false here, so this term is the same for every instance.
        result = 31 * result + java.lang.Boolean.valueOf(shareable()).hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawableImage(" +
                "drawable=" + drawable +
                ", shareable=" + shareable() +
                ')'
    }
}
