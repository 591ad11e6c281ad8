package unnamed

import android.view.View

/** Click and focus of a main-screen navigation card (TaggedDelegate's default kind; kind 17 for favourites). */
interface NavigationItemListener {
    fun onItemClicked(position: Int, view: View?)

    fun onItemFocused(position: Int, view: View?)
}
