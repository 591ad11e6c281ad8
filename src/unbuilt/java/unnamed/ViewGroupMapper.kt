/*
 * Wraps a child View in a ViewGroupWrapper, or returns null when the view is not a ViewGroup.
 */
package unnamed

import android.view.View
import android.view.ViewGroup

object ViewGroupMapper : Function1<View, ViewGroupWrapper?> {
    override fun invoke(child: View): ViewGroupWrapper? = (child as? ViewGroup)?.let { ViewGroupWrapper(it) }
}
