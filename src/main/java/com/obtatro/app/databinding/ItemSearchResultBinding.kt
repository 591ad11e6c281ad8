package com.obtatro.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R

/** item_search_result: a card of the search results, written like a generated view binding. */
class ItemSearchResultBinding private constructor(
    private val rootView: View,
    val ivPoster: ImageView,
    val tvRating: TextView,
    val tvTitle: TextView,
    val tvType: TextView
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ItemSearchResultBinding {
            val root = inflater.inflate(R.layout.item_search_result, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(view: View): ItemSearchResultBinding {
            fun <T : View> find(id: Int): T = ViewBindings.findChildViewById(view, id)
                ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(id))
            return ItemSearchResultBinding(view, find(R.id.ivPoster), find(R.id.tvRating), find(R.id.tvTitle), find(R.id.tvType))
        }
    }
}
