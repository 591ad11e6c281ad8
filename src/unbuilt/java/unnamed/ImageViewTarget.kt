/*
 * Adapts an ImageView as a GenericViewTarget, reading and setting the drawable directly on that
 * view. Two targets are equal when they wrap equal views, and hashCode uses the view's hash, so
 * equals and hashCode agree.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.widget.ImageView

class ImageViewTarget(
    val imageView: ImageView
) : GenericViewTarget() {
    
    override fun getDrawable(): Drawable? = imageView.drawable
    
    override fun getView(): ImageView? = imageView

    override fun setDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is ImageViewTarget) {
            return false
        }

        return imageView == other.imageView
    }

    override fun hashCode(): Int {
        return imageView.hashCode()
    }

    override fun toString(): String {
        return "ImageViewTarget(view=$imageView)"
    }
}
