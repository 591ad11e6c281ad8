/*
 * Builds a filter sheet of three tag rows (type, region, year) and turns a tag pick into a reload
 * of the movie list. VodFilterHelper wires each row's adapter to call applyFilters. The rows are
 * refilled whenever the activity-scoped view model publishes new category tags. applyFilters reads
 * the current selection from that view model and skips a request identical to the last applied
 * one. It then resets the movie wall fragment to its default list and the category fragment to its
 * first filter, and asks the view model to load filtered or unfiltered movies.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import com.obtatro.app.ui.vod.VodWallActivity
import com.obtatro.app.ui.vod.VodWallViewModel

class VodFilterFragment : Fragment() {

    private var _binding: FilterBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView. Reading it outside that window throws.
     */
    private val binding get() = _binding!!
    lateinit var typeTagAdapter:   TagAdapter
    lateinit var regionTagAdapter: TagAdapter
    lateinit var yearTagAdapter:   TagAdapter

    /**
     * Scoped to the host activity, so the selection and tags are shared with that activity's other
     * fragments.
     */
    val viewModel: VodWallViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FilterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() { super.onDestroyView(); _binding = null }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        typeTagAdapter = TagAdapter()
        VodFilterHelper.setupTypeTags(binding.rvTypeTags, typeTagAdapter, viewModel) { applyFilters() }
        regionTagAdapter = TagAdapter()
        VodFilterHelper.setupRegionTags(binding.rvRegionTags, regionTagAdapter, viewModel) { applyFilters() }
        yearTagAdapter = TagAdapter()
        VodFilterHelper.setupYearTags(binding.rvYearTags, yearTagAdapter, viewModel) { applyFilters() }

        if (DeviceTypes.isTablet(requireContext())) {
            binding.rvYearTags.apply {
                // Keep focus inside the sheet when moving down from the last row
                setOnInBorderKeyEventListener { direction, _ ->
                    direction == View.FOCUS_DOWN
                }
            }
        }

        // The adapters must exist before this observer fires, which is why they are created above.
        viewModel.categoryTags.observe(viewLifecycleOwner) { tagCloud ->
            // Every row starts with "全部" and highlights the current selection.
            val (type, region, year) = viewModel.getSelectedFilter()
            // If the selected value is not in the new list, that row is left with no highlight.
            typeTagAdapter.setItems(type, listOf("全部") + tagCloud?.typeTagList.orEmpty())
            regionTagAdapter.setItems(region, listOf("全部") + tagCloud?.regionTagList.orEmpty())
            yearTagAdapter.setItems(year, listOf("全部") + tagCloud?.yearTagList.orEmpty())
        }
    }

    fun applyFilters() {
        val act = requireActivity()
        val (type, region, year) = viewModel.getSelectedFilter()
        val categoryId = viewModel.getCurrentCategoryId()
        val categoryName = viewModel.categoryName

        // Null filters appear as the text null, e.g. categoryId=3&type=null&region=null&year=2020.
        // A change to any one part makes a new key.
        val requestKey = "categoryId=$categoryId&type=$type&region=$region&year=$year"
        if (viewModel.isDuplicateFilterApply(requestKey)) {
            return
        }

        // If the fragment is missing or has another type, this whole block is skipped.
        val movieFragment = act.supportFragmentManager.findFragmentByTag("vod_content") as? MovieWallFragment
        movieFragment?.apply {
            currentSubcategory = null
            filterHistory.clear()
            
            val container = binding.moviesContainer
            // Identity check on the movie fragment's list view. When another view has replaced it,
            // every other child is removed from the end backwards so the indices stay valid while
            // removing.
            if (currentMoviesView !== binding.rvMovies) {
                for (i in container.childCount - 1 downTo 0) {
                    val child = container.getChildAt(i)
                    if (child != binding.rvMovies) container.removeView(child)
                }
                binding.rvMovies.isVisible = true
                currentMoviesView  = binding.rvMovies
                movieAdapter       = defaultAdapter
            }

            (activity as? VodWallActivity)?.rebindCategoryGridFocusChain(false)
        }

        val categoryFragment = act.supportFragmentManager.findFragmentByTag("vod_category") as? VodCategoryFragment
        // Moves the category filter selection back to the first entry
        categoryFragment?.selectFirstFilter()

        // The key is recorded before loading, so a repeat call with the same key returns early
        // even while this load is running.
        viewModel.markFilterApplied(requestKey)
        // One non-null filter is enough to count as a filtered load. Only when all three are null
        // are the filters cleared.
        if (type != null || region != null || year != null) {
            viewModel.currentFilterType = "filter"
            viewModel.loadMoviesWithFilters(categoryId, categoryName, type, year, region, refresh = true)
        } else {
            viewModel.currentFilterType = "all"
            viewModel.clearFilterAndRefresh(categoryId, categoryName)
        }
    }
}
