/*
 * Binds the settings layout. inflate builds the tree and hands it to bind, which resolves the back
 * button and the two lists in a fixed order before constructing the binding.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView

/** Binding of activity_settings: the back button, the tab list and the rows of the selected tab. */
class ActivitySettingsBinding(
    private val rootView: LinearLayout,
    @JvmField val btnBack: Button,
    @JvmField val rvSettings: TvRecyclerView,
    @JvmField val rvTabs: TvRecyclerView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        @JvmOverloads
        fun inflate(inflater: LayoutInflater, parent: ViewGroup? = null, attachToParent: Boolean = false): ActivitySettingsBinding {
            // Inflated with attachToParent false and then added by hand. This way bind always
            // receives the inflated root, not the parent that inflate would return when attaching.
            val root = inflater.inflate(R.layout.activity_settings, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivitySettingsBinding {
            // id always holds the view being looked up, so the exception below names the first
            // missing id. Later lookups never run once one fails.
            var id = R.id.btnBack
            val btnBack = ViewBindings.findChildViewById<Button>(rootView, id)
            if (btnBack != null) {
                id = R.id.rvSettings
                val rvSettings = ViewBindings.findChildViewById<TvRecyclerView>(rootView, id)
                if (rvSettings != null) {
                    id = R.id.rvTabs
                    val rvTabs = ViewBindings.findChildViewById<TvRecyclerView>(rootView, id)
                    if (rvTabs != null) {
                        // The root must be a LinearLayout; any other root type throws
                        // ClassCastException here.
                        return ActivitySettingsBinding(rootView as LinearLayout, btnBack, rvSettings, rvTabs)
                    }
                }
            }
            throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
        }
    }
}
