/*
 * Shows a focusable grid of movies inside a fragment, with its data coming from a view model
 * shared with the hosting activity. onCreateView() builds the view holder by hand. onViewCreated()
 * wires the first grid, its adapter and its listeners, then subscribes callbacks to the view
 * model's live data. addMovieGrid() stacks a new grid with its own adapter over the old one and
 * moves the currentMoviesView and movieAdapter references to it, so later callers act on the
 * newest grid. recordFilterHistory() keeps at most one earlier grid in filterHistory and detaches
 * the current grid after that, while the filter button's text and arrow follow the activity's
 * filter bar state.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewbinding.ViewBindings
import com.obtatro.app.R
import com.obtatro.app.ui.vod.VodWallActivity
import com.obtatro.app.ui.vod.VodWallViewModel
import com.owen.tvrecyclerview.widget.TvRecyclerView
import com.owen.tvrecyclerview.widget.V7GridLayoutManager
import java.util.ArrayDeque

class MovieWallFragment : Fragment() {

    /**
     * Throws once onDestroyView() has cleared _binding, or before onCreateView() has set it; code
     * that may run then reads _binding instead.
     */
    private var _binding: ViewHierarchy? = null
    val binding get() = _binding!!

    /**
     * Points at whichever grid is on screen: first rvMovies, then each grid that addMovieGrid()
     * creates. It must be set in onViewCreated() before addMovieGrid(), focusMovies() or
     * recordFilterHistory() run, or reading it throws.
     */
    lateinit var currentMoviesView: TvRecyclerView
    /**
     * Holds the adapter of currentMoviesView; addMovieGrid() reassigns the two together so they
     * stay paired.
     */
    lateinit var movieAdapter: MovieAdapter
    lateinit var loadingController: FilterBinding

    var filterBarShown = false

    var currentSubcategory: String? = null

    // 主内容区MovieAdapter
    lateinit var defaultAdapter: MovieAdapter
    val viewModel: VodWallViewModel by activityViewModels()
    /**
     * Holds records of earlier grids with their adapters and filter types; recordFilterHistory()
     * is its only writer in this class.
     */
    val filterHistory = ArrayDeque<FilterViewRecord>()

    // 创建电影网格视图（根据列数自动调整布局）
    fun addMovieGrid(filterType: String) {
        // 获取根布局
        val root = binding.moviesContainer

        // 获取间距参数
        val vSpacing = DimenUtils.dimenPx(requireContext(), R.dimen.movie_wall_v_spacing)
        val hSpacing = DimenUtils.dimenPx(requireContext(), R.dimen.movie_wall_h_spacing)

        // 创建新的RecyclerView替换原有布局
        val newRecyclerView = TvRecyclerView(requireContext()).apply {
            // 设置与原有布局相同的参数
            setSpacingWithMargins(vSpacing, hSpacing)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Padding and clipping are copied from the grid being replaced, so this must run
            // before currentMoviesView is reassigned further down.
            setPadding(
                currentMoviesView.paddingStart,
                currentMoviesView.paddingTop,
                currentMoviesView.paddingEnd,
                currentMoviesView.paddingBottom
            )
            clipToPadding = currentMoviesView.clipToPadding
            clipChildren = currentMoviesView.clipChildren
        }

        // 直接使用V7GridLayoutManager
        val spanCount = DeviceTypes.columnCount(requireContext())
        // Span count comes from the device type, matching what onViewCreated() applies to the first grid.
        val layoutManager = V7GridLayoutManager(requireContext(), spanCount)

        // 创建新的适配器
        val newAdapter = MovieAdapter()

        // 设置适配器和布局管理器
        newRecyclerView.adapter = newAdapter
        newRecyclerView.layoutManager = layoutManager

        // 设置焦点行为
        newRecyclerView.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            // Tells RecyclerView that changes to the adapter's content do not change the grid's
            // own size, matching the first grid's setup in onViewCreated().
            setHasFixedSize(true)
            setItemAnimator(null)
        }

        // 绑定事件监听器
        bindRecyclerListeners(newRecyclerView, newAdapter)

        // 替换布局中的RecyclerView
        root.addView(newRecyclerView)
        // The old grid is only hidden and stays a child of moviesContainer; recordFilterHistory()
        // is where grids are removed from their parent.
        currentMoviesView.visibility = View.GONE
        currentMoviesView = newRecyclerView

        // 更新引用
        movieAdapter = newAdapter

        // 设置当前筛选类型
        viewModel.currentFilterType = filterType

        // 重新绑定分类网格的焦点链
        (activity as? VodWallActivity)?.rebindCategoryGridFocusChain(false)
    }

    /**
     * Called for the first grid in onViewCreated() and for each new grid from addMovieGrid().
     * Every grid therefore gets its own listener instances, each tied to this fragment and to that
     * grid's adapter.
     */
    fun bindRecyclerListeners(view: TvRecyclerView, listAdapter: MovieAdapter) {
        view.apply {
            // 设置事件监听器
            setOnInBorderKeyEventListener(VodWallKeyListener(this@MovieWallFragment, view))
            // A second, separate VodWallKeyListener instance serves load-more callbacks for the
            // same grid.
            setOnLoadMoreListener(VodWallKeyListener(this@MovieWallFragment, view))
            // 设置预加载阈值 - 当剩余10个item时开始加载下一页
            setLoadMoreBeforehandCount(10)

            // 非平板设备添加ItemBorderListener
            if (!DeviceTypes.isTablet(this@MovieWallFragment.requireContext())) {
                // Tablets get no ItemBorderListener; onViewCreated() also makes the filter button unfocusable
                // there.
                addOnItemTouchListener(ItemBorderListener(3, listAdapter, this@MovieWallFragment))
            }

            // 设置item监听器
            setOnItemListener(TvItemListener(1, listAdapter, this@MovieWallFragment))

        }
    }
    
    fun updateFilterButton(show: Boolean) {
        // Does nothing when there is no view hierarchy, so this may be called before onCreateView()
        // or after onDestroyView().
        val currentBinding = _binding ?: return
        currentBinding.btnShowFilters.apply {
            // For example, show = true gives "隐藏筛选" with an up arrow, and show = false gives
            // "显示筛选" with a down arrow.
            if (show) {
                text = "隐藏筛选"
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_up, 0, 0, 0)
            } else {
                text = "显示筛选"
                setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_arrow_down, 0, 0, 0)
            }
        }
    }

    /**
     * Moves focus into the current grid. When it has items, focus is handed to a
     * MoviesViewRunnable posted to the grid's message queue, so it runs on a later pass of the UI
     * thread instead of now. With a null adapter or zero items (the count falls back to 0), the
     * grid itself requests focus.
     */
    fun focusMovies() {
        if (currentMoviesView.adapter?.itemCount ?: 0 > 0) {
            currentMoviesView.post(MoviesViewRunnable(this, 0))
        } else {
            currentMoviesView.requestFocus()
        }
    }

    // 记录筛选历史
    fun recordFilterHistory() {
        val currentFilterType = viewModel.currentFilterType
        val existingViews = filterHistory

        if (!existingViews.isNullOrEmpty()) {
            val root = _binding?.moviesContainer
            // History keeps its one record, the grid shown before the first quick filter, for
            // "all" to return to; the grid of the filter being left is detached, not recorded.
            (currentMoviesView.parent as? ViewGroup)?.removeView(currentMoviesView)
                // 强制重绘
                root?.invalidate()
            return
        }



        // 记录当前状态
        val lastRecord = existingViews.peekLast()
        if (lastRecord != null && lastRecord.view == currentMoviesView && lastRecord.filterType == currentFilterType) {
            return  // 避免重复记录相同筛选条件
        }

        // On an empty history, the current grid, its adapter and its filter type become the single
        // record.
        existingViews.addLast(
            FilterViewRecord(
                currentMoviesView,
                movieAdapter,
                currentFilterType
        )
        )
    }

    /**
     * Looks up each required child in turn and advances missingId before each lookup, so a failure
     * names the first absent view. For example, if btnRetry and btnShowFilters exist but
     * errorLayout does not, missingId is R.id.errorLayout when the throw is reached.
     */
    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_vod_content, group, false)
        var missingId = R.id.btnRetry
        val btnRetry = ViewBindings.findChildViewById<Button>(view, R.id.btnRetry)
        if (btnRetry != null) {
            missingId = R.id.btnShowFilters
            val btnShowFilters = ViewBindings.findChildViewById<Button>(view, R.id.btnShowFilters)
            if (btnShowFilters != null) {
                missingId = R.id.errorLayout
                val errorLayout = ViewBindings.findChildViewById<LinearLayout>(view, R.id.errorLayout)
                if (errorLayout != null) {
                    missingId = R.id.moviesContainer
                    val moviesContainer = ViewBindings.findChildViewById<FrameLayout>(view, R.id.moviesContainer)
                    if (moviesContainer != null) {
                        missingId = R.id.progressBar
                        val progressBar = ViewBindings.findChildViewById<ProgressBar>(view, R.id.progressBar)
                        if (progressBar != null) {
                            missingId = R.id.rvMovies
                            val rvMovies = ViewBindings.findChildViewById<TvRecyclerView>(view, R.id.rvMovies)
                            if (rvMovies != null) {
                                missingId = R.id.tvError
                                val tvError = ViewBindings.findChildViewById<TextView>(view, R.id.tvError)
                                if (tvError != null) {
                                    // The layout's root must be a ConstraintLayout, or this cast
                                    // throws ClassCastException.
                                    val root = view as ConstraintLayout
                                    _binding = ViewHierarchy(
                                        root, btnRetry, btnShowFilters, errorLayout, moviesContainer,
                                        progressBar, rvMovies, tvError
                                    )
                                    return root
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // After this, binding throws, while updateFilterButton() and recordFilterHistory() read
        // _binding and tolerate the null.
        _binding = null  // 清除视图引用
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Assigned first because addMovieGrid(), focusMovies() and recordFilterHistory() read this
        // lateinit property.
        currentMoviesView = binding.rvMovies
        // 重置筛选应用去重标记
        viewModel.resetFilterApplyDedup()

        // 初始化UI组件
        binding.apply {
            // 初始化FilterBinding
            loadingController = FilterBinding(
                progressBar,
                errorLayout,
                moviesContainer,
                16
            )

            // 初始化MovieAdapter（主内容区专用）
            defaultAdapter = MovieAdapter()
            // Both references share one adapter until addMovieGrid() replaces movieAdapter, after
            // which defaultAdapter still holds the first grid's adapter.
            movieAdapter = defaultAdapter
            val moviesView = rvMovies
            moviesView.adapter = movieAdapter
            
            // 根据设备设置列数
            val layoutManager = moviesView.layoutManager
            // The device's column count is applied only when the layout manager set from XML is a
            // GridLayoutManager; otherwise the grid's layout manager is left unchanged.
            if (layoutManager is GridLayoutManager) {
                val columnCount = DeviceTypes.columnCount(requireContext())
                layoutManager.setSpanCount(columnCount)
            }
            
            // 设置焦点行为
            moviesView.apply {
                isFocusable = true
                isFocusableInTouchMode = true
                setHasFixedSize(true)
                setItemAnimator(null)
                // These clipping values become the ones addMovieGrid() copies into every later
                // grid.
                clipToPadding = true
                clipChildren = false
            }
            
            // 绑定事件监听器
            bindRecyclerListeners(rvMovies, movieAdapter)
        }

        // 观察ViewModel的数据更新
        viewModel.moviesUpdate.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 2))
        // Each observer is bound to viewLifecycleOwner, so it stops when the view is destroyed and
        // is registered again on the next onViewCreated().
        viewModel.filterMoviesUpdate.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 3))
        viewModel.latestReleases.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 4))
        viewModel.hotRecommendations.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 5))
        viewModel.latestUpdates.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 6))
        viewModel.subcategoryUpdate.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 0))
        viewModel.loadingState.observe(viewLifecycleOwner, MovieWallUpdateCallback(this, 1))

        // 按钮点击事件
        binding.btnShowFilters.setOnClickListener(MovieWallClickListener(this, 0))
        binding.btnRetry.setOnClickListener(MovieWallClickListener(this, 1))

        // 平板设备上筛选按钮不获取焦点
        if (DeviceTypes.isTablet(requireContext())) {
            binding.btnShowFilters.isFocusable = false
            binding.btnShowFilters.isFocusableInTouchMode = false
        }

        // 同步筛选按钮状态
        (requireActivity() as? VodWallActivity)?.let { updateFilterButton(it.isFilterBarVisible()) }
    }

}
