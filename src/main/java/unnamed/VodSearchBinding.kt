/*
 * Builds the search screen's ViewBinding from activity_vod_search. inflate creates the view tree
 * and hands it to bind, which looks up each required child by id through requireVodView. The
 * constructor is private, so every instance comes from bind and no field can hold a missing view.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** activity_vod_search: the field, the on-screen keyboard and the result grid. */
class VodSearchBinding private constructor(
    private val rootView: View,
    val btnDelete: Button,
    val emptyState: TextView,
    val etSearch: EditText,
    val rvKeyboard: TvRecyclerView,
    val rvSearchResults: TvRecyclerView,
    val tvResultCount: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): VodSearchBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): VodSearchBinding {
            // Inflating unattached always returns the layout's own root, which bind needs;
            // attaching is done separately on the next line.
            val root = inflater.inflate(R.layout.activity_vod_search, parent, false)
            // When attachToParent is true but parent is null, the view is left unattached without
            // error.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View) = VodSearchBinding(
            view, view.requireVodView(R.id.btnDelete), view.requireVodView(R.id.emptyState),
            view.requireVodView(R.id.etSearch), view.requireVodView(R.id.rvKeyboard),
            view.requireVodView(R.id.rvSearchResults), view.requireVodView(R.id.tvResultCount)
        )
    }
}
