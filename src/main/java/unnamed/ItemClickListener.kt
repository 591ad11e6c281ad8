/*
 * Callbacks that a category list item raises on click and on gaining focus, with its position and
 * view.
 */
package unnamed

import android.view.View

/** Click and focus of an item of the category list screen (VodActivity). */
interface ItemClickListener {
    fun onItemClick(position: Int, itemView: View)

    fun onItemFocus(position: Int, itemView: View)
}
