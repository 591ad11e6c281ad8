/*
 * Shows the VOD category filters as a focusable TvRecyclerView. It starts with five fixed
 * categories and appends the view model's type tags when they arrive. Picking an entry stores its
 * id in selectedTag and passes it to the shared view model; on phones it also hands the entry to
 * onFilterSelected. After each list update, focus and selection return to the first row. binding
 * and the adapter observer exist only from onCreateView to onDestroyView, and onViewCreated needs
 * binding to be set.
 */
package unnamed

import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.RecyclerView
import com.obtatro.app.R
import com.obtatro.app.ui.vod.VodWallViewModel
import com.owen.tvrecyclerview.widget.TvRecyclerView

class VodCategoryFragment : Fragment() {
    /**
     * Scoped to the host activity, so other fragments of that activity that use VodWallViewModel
     * get this same instance.
     */
    private val viewModel: VodWallViewModel by activityViewModels()
    /**
     * Non-null only between onCreateView and onDestroyView; both LayoutHolder arguments are the
     * same TvRecyclerView.
     */
    var binding: LayoutHolder? = null
    lateinit var filterAdapter: VodFilterAdapter
    /**
     * Holds an entry id such as "all" or "type_<tag>"; it is reset to "all" when a new list no
     * longer contains it.
     */
    var selectedTag: String? = null
    /** Set by the wall: called with the entry the viewer picks. */
    var onFilterSelected: ((VodFilterItem) -> Unit)? = null
    /** While true, the next focused entry (tablets) only moves the highlight. */
    var filtersReady = false
    /**
     * Kept so onDestroyView can unregister it from filterAdapter.
     */
    private var filterObserver: RecyclerView.AdapterDataObserver? = null

    companion object {
        /** 默认兜底分类 */
        @JvmStatic
        fun defaultCategories(): List<VodFilterItem> = listOf(
            VodFilterItem("all", "全部"),
            VodFilterItem("search", "搜索"),
            VodFilterItem("latest", "最新上映"),
            VodFilterItem("hot", "热门推荐"),
            VodFilterItem("recent", "最近更新")
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, state: Bundle?,
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_vod_category, container, false)
        // The layout's root must be a TvRecyclerView, or this cast throws.
        return (rootView as TvRecyclerView).also { binding = LayoutHolder(it, it) }
    }

    override fun onDestroyView() {
        // The isInitialized check covers a view destroyed before onViewCreated assigned
        // filterAdapter.
        filterObserver?.let { if (::filterAdapter.isInitialized) filterAdapter.unregisterAdapterDataObserver(it) }
        filterObserver = null
        binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        // binding!! throws if this runs outside the view's lifetime.
        val filterList = binding!!.categoryList.apply {
            filterAdapter = VodFilterAdapter().apply {
                listener = listener@{ item ->
                    val tag = item.id
                    selectedTag = tag
                    viewModel.selectCategoryTag(tag)
                    // This runs on a click on phones, which pick the entry with it; TVs and tablets
                    // run it on focus and pick with OK (onItemClick).
                    if (!DeviceTypes.isTablet(requireContext())) onFilterSelected?.invoke(item)
                    // Looks up the picked id in the list now shown; -1 means it is gone, and
                    // nothing scrolls.
                    val pos = currentList.indexOfFirst { it.id == tag }
                    if (pos < 0) return@listener
                    // Deferred with post. Row 0 is rebound and jumped to; any other row is
                    // scrolled to smoothly.
                    post {
                        if (pos == 0) {
                            adapter?.notifyItemChanged(0)
                            scrollToPosition(0)
                        } else {
                            smoothScrollToPosition(pos)
                        }
                    }
                }
            }
            adapter = filterAdapter
            isFocusable = true
            isFocusableInTouchMode = true
            descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
            // When the list itself gains focus, it passes focus on to the first row, if that row
            // has a view holder.
            onFocusChangeListener = View.OnFocusChangeListener { _, focus ->
                if (focus && childCount > 0) findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
            }
            setOnItemListener(object : TvRecyclerView.OnItemListener {
                override fun onItemSelected(parent: TvRecyclerView, itemView: View?, position: Int) {
                    parent.post {
                        // If the selected row already has focus, nothing changes. Otherwise focus
                        // falls back to row 0, or to the first child when row 0 has no holder.
                        if (childCount > 0 && findViewHolderForAdapterPosition(position)?.itemView?.isFocused == true) return@post
                        (findViewHolderForAdapterPosition(0)?.itemView ?: getChildAt(0))?.requestFocus()
                    }
                }

                override fun onItemPreSelected(parent: TvRecyclerView, itemView: View?, position: Int) {}

                // OK and click are handed to a TvItemListener built with mode 0, this fragment and
                // the list.
                override fun onItemClick(parent: TvRecyclerView, itemView: View?, position: Int) = TvItemListener(0, this@VodCategoryFragment, parent).onItemClick(parent, itemView, position)
            })
            // Every border key but RIGHT is reported as handled; RIGHT moves on to the poster grid.
            setOnInBorderKeyEventListener { direction, _ -> direction == View.FOCUS_UP || direction == View.FOCUS_DOWN || direction == View.FOCUS_LEFT }

            // On phones only, the list intercepts touch events that the gesture detector reports
            // as handled; its long press handler does nothing.
            if (!DeviceTypes.isTablet(requireContext())) {
                val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(event: MotionEvent) {}
                })
                addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
                    override fun onInterceptTouchEvent(rv: RecyclerView, event: MotionEvent) = gestureDetector.onTouchEvent(event)

                    override fun onTouchEvent(rv: RecyclerView, event: MotionEvent) {}
                    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
                })
            }
        }

        // Any content or range change redraws the list's drawable state on a later frame.
        filterObserver = object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                filterList.post { filterList.refreshDrawableState() }
            }

            override fun onItemRangeChanged(start: Int, count: Int) = onChanged()
        }.also { filterAdapter.registerAdapterDataObserver(it) }

        // The defaults are shown at once, so the list is not empty before the tags arrive.
        filterAdapter.submitList(defaultCategories())

        viewModel.categoryTags.observe(viewLifecycleOwner) { categoryTags ->
            // Default categories always come before the category's type tags.
            val tags = defaultCategories() + categoryTags?.typeTagList.orEmpty().map { VodFilterItem("type_$it", it) }
            // For example, typeTagList ["Action"] gives six entries, the last with id
            // "type_Action"; a null categoryTags leaves only the five defaults.
            filterAdapter.submitList(tags)
            filterList.refreshDrawableState()

            // A null tag or a tag dropped from the new list resets the selection to "all".
            if (tags.none { it.id == selectedTag }) {
                // The view model is updated too, so both agree on "all".
                selectedTag = "all"

                viewModel.selectCategoryTag("all")
            }

            // Row 0 is marked selected and focused whatever selectedTag holds, once the new list
            // is laid out.
            filterList.post {
                (filterList.findViewHolderForAdapterPosition(0)?.itemView ?: filterList.getChildAt(0))?.let {
                    it.isSelected = true
                    it.requestFocus()
                }
            }
        }
    }

    /** Moves the selection back to the first entry ("全部"). */
    fun selectFirstFilter() {
        selectedTag = "all"
        viewModel.selectCategoryTag("all")
        // Skipped when called before onViewCreated has created the adapter.
        if (::filterAdapter.isInitialized) filterAdapter.setSelectedIndex(0)
        // Does nothing when there is no view.
        binding?.categoryList?.scrollToPosition(0)
    }
}
