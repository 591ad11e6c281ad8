package unnamed

import androidx.recyclerview.widget.RecyclerView

/**
 * The touch listener the wall adds to each grid off tablets (kind 3); it lets every touch through
 * to the items.
 */
class ItemBorderListener(
    private val kind: Int,
    private val adapter: MovieAdapter,
    private val fragment: MovieWallFragment
) : RecyclerView.SimpleOnItemTouchListener()
