package unnamed

import android.view.View
import androidx.viewbinding.ViewBindings

/** The child with [id], as hand-written view bindings look it up: a missing one names its id. */
internal fun <T : View> View.requireVodView(id: Int): T =
    ViewBindings.findChildViewById(this, id)
        ?: throw NullPointerException("Missing required view with ID: " + resources.getResourceName(id))
