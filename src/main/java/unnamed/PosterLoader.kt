/*
 * Sets a poster image on an ImageView from an address.
 */
package unnamed

import android.widget.ImageView
import coil3.dispose
import coil3.load
import coil3.request.error
import coil3.request.placeholder
import com.obtatro.app.R

/** Loads a poster with Coil; without an address the plain placeholder shows. */
fun ImageView.loadThumbnail(url: String?) {
    if (url.isNullOrBlank()) {
        // Disposing cancels any pending request, so an earlier load cannot replace the placeholder
        // on a reused view.
        dispose()
        setImageResource(R.drawable.vod_poster_placeholder)
        return
    }
    load(url) {
        placeholder(R.drawable.vod_poster_placeholder)
        error(R.drawable.vod_poster_placeholder)
    }
}
