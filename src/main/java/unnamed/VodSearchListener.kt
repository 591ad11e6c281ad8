package unnamed

import android.view.View

import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.vod.VodDetailActivity
import com.obtatro.app.ui.vod.VodSearchActivity
import com.owen.tvrecyclerview.widget.TvRecyclerView

class VodSearchListener(
    val activity: VodSearchActivity,
    val variant: Int
) : TvRecyclerView.OnItemListener {

    override fun onItemClick(parent: TvRecyclerView?, view: View?, position: Int) {
        // Variant 0 handles the on-screen keyboard; any other value handles search results.
        if (variant == 0) {
            // Logic for the keyboard.
            val keyboardAdapter = activity.keyboardAdapter
            val button = keyboardAdapter.currentList[position]
            // Every keyboard item must be a KeyboardButton, or the cast throws.
            val key = (button as KeyboardButton).key
            activity.handleKeyInput(key)
        } else {
            // Logic for the search result items.
            val adapter = activity.searchResultAdapter
            val contentList = adapter.currentList
            // When no item is found at the position, the click does nothing.
            val vodContent: VodContent? = contentList.getOrNull(position)

            vodContent?.let {
                VodDetailActivity.start(activity, it.id)
            }
        }
    }

    override fun onItemSelected(parent: TvRecyclerView?, view: View?, position: Int) {
        if (variant == 0) {
            // For the keyboard, focus just updates the current position.
            activity.currentKeyboardPosition = position
        } else {
            // For the result items, focus applies a visual highlight effect.
            if (view != null) {
                view.refreshDrawableState()
                // Set the pivot point to the center for a 'grow from center' effect
                if (0.0f == view.pivotX && 0.0f == view.pivotY) {
                    view.pivotX = view.width / 2.0f
                    view.pivotY = view.height / 2.0f
                }
                // Animate the scale for a subtle zoom effect.
                view.animate()
                    ?.scaleX(1.05f)
                    ?.scaleY(1.05f)
                    ?.setDuration(300)
                    ?.start()
            }
        }
    }

    /**
     * For result items this undoes the 5% zoom from onItemSelected over the same 300 ms.
     */
    override fun onItemPreSelected(parent: TvRecyclerView?, view: View, position: Int) {
        if (variant == 0) {
            // Keyboard items keep their scale.
        } else {
            // Reset the scale to normal.
            view.animate()
                ?.scaleX(1.0f)
                ?.scaleY(1.0f)
                ?.setDuration(300)
                ?.start()
        }
    }

    private fun onViewFocusLost(view: View) {
    }
}
