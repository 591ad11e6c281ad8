/*
 * Hosts a video-on-demand category screen made of three fragments: a category column, a content
 * wall, and a filter bar that appears on demand. It finds them by tag and hands remote-control
 * focus between them. onCreate reads the category id and name from the intent and loads tags and
 * movies, optionally after a password unlock. It then adds the column and wall fragments and posts
 * the callback wiring and first focus move. Key handling routes Back and Up between the filter
 * bar, the category list and the grid. A filter picked in the column swaps the wall's data source
 * and then syncs the column's highlighted row through calculateFilterIndex, which depends on the
 * tag names collected from the observed tags.
 */
package com.obtatro.app.ui.vod

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.Toast
import androidx.activity.viewModels
import com.obtatro.app.R
import com.owen.tvrecyclerview.widget.TvRecyclerView
import com.owen.tvrecyclerview.widget.V7GridLayoutManager
import dagger.hilt.android.AndroidEntryPoint
import unnamed.ActivityVodWallBinding
import unnamed.BaseActivity
import unnamed.DetailLoadingState
import unnamed.MovieWallFragment
import unnamed.VodCategoryFragment
import unnamed.VodFilterFragment
import unnamed.VodFilterItem
import unnamed.VodFragmentLifecycleCallbacks

/**
 * 点播分类墙：左侧分类栏、右侧内容墙与可展开的筛选栏，并在三者之间转交遥控器焦点。
 */
@AndroidEntryPoint
class VodWallActivity : BaseActivity() {

    /**
     * Supplies category tags and the movie list for this screen.
     */
    private val viewModel: VodWallViewModel by viewModels()
    /**
     * In this file it only drives the unlock flow for locked categories.
     */
    private val vodViewModel: VodViewModel by viewModels()
    private lateinit var binding: ActivityVodWallBinding
    /**
     * Zero means no usable id was passed; onCreate finishes the activity in that case.
     */
    private var categoryId: Long = 0L
    private var categoryName: String = ""
    /**
     * Filled by the tag observer and empty until tags arrive. Until then every "type_" filter maps
     * to row 0 in calculateFilterIndex.
     */
    private var typeCategoryNames: List<String> = emptyList()
    /**
     * A one-shot flag: set by markSuppressNextCategoryFocus and cleared by the first
     * consumeSuppressNextCategoryFocus call.
     */
    private var suppressNextCategoryFocus = false

    /**
     * Routes the category fragment's filter picks to onCategoryFilterSelected. If no fragment
     * carries TAG_CATEGORY, nothing is wired.
     */
    fun bindFragmentCallbacks() {
        (supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment)?.onFilterSelected = ::onCategoryFilterSelected
    }

    /**
     * Read-and-clear: after one mark, the first call returns true and later calls return false
     * until the flag is marked again.
     */
    fun consumeSuppressNextCategoryFocus(): Boolean {
        val suppressed = suppressNextCategoryFocus
        suppressNextCategoryFocus = false
        return suppressed
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityVodWallBinding.inflate(layoutInflater)
        setContentView(binding.root)
        
        // A missing extra yields 0, which the check below treats as invalid.
        categoryId = intent.getLongExtra("category_id", 0L)
        categoryName = intent.getStringExtra("category_name") ?: ""

        // Returning after finish() skips every load and fragment transaction.
        if (categoryId == 0L) {
            android.widget.Toast.makeText(this, "无效的分类", android.widget.Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Tags are requested whether or not the category is locked, so type names are available
        // either way.
        viewModel.loadCategoryTags(categoryId)

        // A locked category (the main screen's card says so) shows its contents once its password
        // is right, asked for with VodActivity's dialog.
        if (intent.getBooleanExtra("category_locked", false)) {
            unlockThenLoadMovies()
        } else {
            viewModel.loadMovies(categoryId, categoryName, true)
        }

        // A null tag object is treated as having no type tags.
        viewModel.categoryTags.observe(this) { tags ->
            typeCategoryNames = tags?.typeTagList ?: emptyList()
        }

        // Registered with recursive = false, so only fragments of this manager are reported, not
        // their children.
        supportFragmentManager.registerFragmentLifecycleCallbacks(VodFragmentLifecycleCallbacks(this), false)

        // After recreation the fragment manager restores the tagged fragments itself, so they are
        // only added on first creation. commitNow makes them findable by tag before the posted
        // block runs.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.containerCategory.id, VodCategoryFragment(), TAG_CATEGORY)
                .replace(binding.containerContent.id, MovieWallFragment(), TAG_CONTENT)
                .commitNow()
        }
        // Posted so it runs after the current message, when the synchronously committed fragments
        // exist. The chain is rebound with focus sent to the grid.
        binding.root.post {
            bindFragmentCallbacks()
            rebindCategoryGridFocusChain(true)
        }
    }

    /**
     * Keeps observing for the activity's lifetime. Each PasswordRequired emission shows the
     * dialog, each Error shows a toast, and each Idle emission calls loadMovies.
     */
    private fun unlockThenLoadMovies() {
        vodViewModel.loadingState.observe(this) { state ->
            when (state) {
                is DetailLoadingState.PasswordRequired -> showPasswordDialog(vodViewModel)
                is DetailLoadingState.Error -> Toast.makeText(this, state.message, Toast.LENGTH_LONG).show()
                is DetailLoadingState.Idle -> viewModel.loadMovies(categoryId, categoryName, true)
                else -> Unit
            }
        }
        // Starts the load whose states the observer above reacts to.
        vodViewModel.loadCategory(categoryName, categoryId)
    }

    /** 将焦点交给内容墙。 */
    fun requestFocusToGrid() {
        (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)?.focusMovies()
    }

    /**
     * Only Back and DPAD_UP are intercepted; every other key goes to the superclass.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 1. 拦截：Back 键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An open filter bar takes Back first, so Back closes the bar before it can leave the
            // screen.
            if (isFilterBarVisible()) {
                hideFilterBar()
                return true
            }
            
            val categoryFragment =
                (supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment)
            val contentFragment = supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment
            val rv = categoryFragment?.view?.findViewById<TvRecyclerView>(R.id.rvCategories)
            // With focus in the category list, Back moves focus to the grid instead of leaving.
            if (rv?.hasFocus() == true && contentFragment != null) {
                contentFragment.focusMovies()
                return true
            }
            
            // 其余情况交给返回分发器
            onBackPressedDispatcher.onBackPressed()
            // Reports Back as handled even after dispatching it, so the superclass never sees it.
            return true
        }
        
        // 2. 拦截：Up 键（DPAD_UP）
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // 筛选栏可见时不处理
            if (isFilterBarVisible()) {
                // The key is reported as unhandled and the superclass is skipped.
                return false
            }
            
            // 检查焦点是否在影片列表第一行
            val contentFragment = supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment
            if (contentFragment != null) {
                val grid = contentFragment.currentMoviesView
                if (grid.hasFocus()) {
                    val layoutManager = grid.layoutManager as? V7GridLayoutManager
                    if (layoutManager != null) {
                        // 以当前获得焦点的子项所在位置判断是否处于第一行
                        val focusedView = grid.focusedChild
                        if (focusedView != null) {
                            val pos = layoutManager.getPosition(focusedView)
                            // Adapter positions below spanCount form the first row. With spanCount
                            // 5, positions 0–4 open the filter bar, while position 5 falls through
                            // to the superclass.
                            if (pos < layoutManager.spanCount) {
                                (contentFragment.requireActivity() as? VodWallActivity)?.showFilterBar()
                                return true
                            }
                        }
                    }
                }
            }
        }
        
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 标记下一次分类栏焦点请求应被跳过
     */
    fun markSuppressNextCategoryFocus() {
        suppressNextCategoryFocus = true
    }

    /**
     * 重绑定分类栏与内容墙之间的焦点链；可选地先把焦点交给内容墙
     */
    fun rebindCategoryGridFocusChain(requestFocusToGrid: Boolean) {
        // Acts only when both the category list and a grid with a non-null adapter exist;
        // otherwise it does nothing.
        val categoryFragment = supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment
        val contentFragment = supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment
        val categoryView = categoryFragment?.view?.findViewById<TvRecyclerView>(R.id.rvCategories)
        val gridView = if (contentFragment != null && contentFragment.movieAdapter != null) {
            contentFragment.currentMoviesView
        } else null
        if (categoryView != null && gridView != null) {
            if (requestFocusToGrid) {
                gridView.requestFocus()
            }
            // 延迟恢复分类列表的可聚焦状态
            binding.root.postDelayed({
                if (!isDestroyed && !isFinishing) {
                    val fragment = supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment
                    if (fragment != null && fragment.isAdded) {
                        fragment.binding?.let { categoryBinding ->
                            categoryBinding.categoryList.isFocusable = true
                            categoryBinding.categoryList.isFocusableInTouchMode = true
                        }
                    }
                }
            }, 400)
        }
    }

    /** 判断 child 是否为 parent 本身或其子孙视图 */
    private fun isDescendantOf(child: View, parent: View): Boolean {
        // Walks up the parent chain, stopping at the first parent that is not a View, such as the
        // view root, or at null.
        if (child === parent) return true
        var current: ViewParent? = child.parent
        while (current is View) {
            if (current === parent) return true
            current = current.parent
        }
        return false
    }
    
    /**
     * 请求焦点到左侧分类列表
     */
    fun requestFocusToCategories(): Boolean {
        // Returns true once the list view is found, even if focus does not land on a row. Returns
        // false when the fragment or its list is absent.
        val categoryFragment = supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment
        categoryFragment?.let { fragment ->
            val rv = fragment.view?.findViewById<TvRecyclerView>(R.id.rvCategories)
            if (rv != null) {
                // 获取选中索引（默认为 0）
                val targetIndex = try {
                    // The index is clamped to the adapter. For example, count 6 and selectedIndex
                    // 9 gives 5, and count 0 gives 0. Any exception while reading, such as an
                    // uninitialized adapter, also gives 0.
                    val count = fragment.filterAdapter.itemCount
                    if (count > 0) {
                        fragment.filterAdapter.selectedIndex.coerceIn(0, count - 1)
                    } else 0
                } catch (e: Exception) {
                    0
                }
                
                // 确保 RecyclerView 可聚焦
                fragment.binding?.let { categoryBinding ->
                    categoryBinding.categoryList.isFocusable = true
                    categoryBinding.categoryList.isFocusableInTouchMode = true
                }
                rv.isFocusable = true
                rv.isFocusableInTouchMode = true
                
                // 请求 RecyclerView 获取焦点
                try {
                    // Focus goes to the list before the row is selected, so the list is focused
                    // even if the per-row step below fails.
                    rv.requestFocus()
                } catch (e: Throwable) {}
                try {
                    rv.setSelection(if (targetIndex >= 0) targetIndex else 0)
                } catch (e: Throwable) {}
                
                // 下一帧再定位并聚焦到选中项
                rv.post {
                    try {
                        // A null adapter counts as one item, giving a range of 0..0. An empty
                        // adapter makes coerceIn(0, -1) throw; the catch swallows it and no row is
                        // focused.
                        val position = targetIndex.coerceIn(0, (rv.adapter?.itemCount ?: 1) - 1)
                        rv.setSelection(position)
                        var holder = rv.findViewHolderForAdapterPosition(position)
                        if (holder == null) {
                            // The scroll applies on a later layout pass, so the second lookup can
                            // still return null; the row then stays unfocused.
                            rv.scrollToPosition(position)
                            holder = rv.findViewHolderForAdapterPosition(position)
                        }
                        if (holder != null) {
                            holder.itemView.requestFocus()
                        }
                    } catch (e: Throwable) {}
                }
                
                return true
            }
        }
        return false
    }
    
    /**
     * 获取筛选栏是否可见
     */
    fun isFilterBarVisible(): Boolean {
        // Visibility of the container, not whether the filter fragment is present, decides
        // "visible".
        return binding.containerFilter.visibility == View.VISIBLE
    }
    
    /**
     * 显示筛选栏
     */
    fun showFilterBar() {
        // The container is shown before the fragment transaction runs, so it is briefly visible
        // while empty.
        binding.containerFilter.visibility = View.VISIBLE
        
        // 如果 Fragment 还没有添加，添加它
        if (supportFragmentManager.findFragmentByTag(TAG_FILTER_BAR) == null) {
            supportFragmentManager.beginTransaction()
                .replace(binding.containerFilter.id, VodFilterFragment(), TAG_FILTER_BAR)
                .runOnCommit {
                    // 提交后通知内容墙筛选栏已打开
                    (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                        ?.updateFilterButton(true)
                }
                .commitAllowingStateLoss()
        } else {
            // 已存在则只通知内容墙
            (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                ?.updateFilterButton(true)
        }
    }
    
    /**
     * 隐藏筛选栏，随后重绑定焦点链并把焦点交回内容墙
     */
    fun hideFilterBar() {
        // Set first, so whichever code next calls consumeSuppressNextCategoryFocus sees true.
        markSuppressNextCategoryFocus()
        val filterFragment = supportFragmentManager.findFragmentByTag(TAG_FILTER_BAR)
        if (filterFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(filterFragment)
                .runOnCommit {
                    // The container is hidden only after the removal commits.
                    binding.containerFilter.visibility = View.GONE
                    (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                        ?.updateFilterButton(false)
                    // 延后一帧再重绑定焦点链
                    binding.root.post {
                        // Posted one frame later so the rebind and the focus request run after the
                        // filter views are gone. Focus goes to the grid through requestFocusToGrid
                        // rather than through the rebind.
                        rebindCategoryGridFocusChain(false)
                        requestFocusToGrid()
                    }
                }
                .commitAllowingStateLoss()
        } else {
            // With no filter fragment, the same hide steps run at once without a transaction.
            binding.containerFilter.visibility = View.GONE
            (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                ?.updateFilterButton(false)
            // 延后一帧再重绑定焦点链
            binding.root.post {
                rebindCategoryGridFocusChain(false)
                requestFocusToGrid()
            }
        }
    }
    
    /**
     * Only "search", the four quick filters and "type_"-prefixed ids change anything. Other ids
     * change no content, but the column highlight still moves to row 0.
     */
    private fun onCategoryFilterSelected(filter: VodFilterItem) {
        when (filter.id) {
            "search" -> {
                // 打开分类内搜索
                val intent = Intent(this, VodSearchActivity::class.java)
                intent.putExtra("category_id", categoryId)
                startActivity(intent)
                // Search returns early, so the column's highlighted row is left unchanged.
                return
            }
            "all", "hot", "recent", "latest" -> {
                (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                    ?.let { applyFilterToContent(it, filter.id) }
            }
            else -> {
                if (filter.id.startsWith("type_")) {
                    (supportFragmentManager.findFragmentByTag(TAG_CONTENT) as? MovieWallFragment)
                        ?.let { applyFilterToContent(it, filter.id) }
                }
            }
        }
        val selectedIndex = calculateFilterIndex(filter.id)
        
        // 更新分类列表选中状态
        (supportFragmentManager.findFragmentByTag(TAG_CATEGORY) as? VodCategoryFragment)?.let { fragment ->
            // filterAdapter 可能尚未初始化
            val filterAdapter = try {
                fragment.filterAdapter
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            val categoryBinding = fragment.binding
            if (filterAdapter != null && categoryBinding != null) {
                val itemCount = filterAdapter.itemCount
                if (itemCount > 0) {
                    // The row is clamped to the adapter. For example, index 7 with 6 rows
                    // highlights row 5.
                    val validIndex = selectedIndex.coerceIn(0, itemCount - 1)
                    // 更新 adapter 的选中状态
                    filterAdapter.setSelectedIndex(validIndex)
                    // 滚动到选中位置
                    categoryBinding.categoryList.setSelection(validIndex)
                }
            }
        }
    }

    /** 按筛选项切换内容墙的数据源 */
    private fun applyFilterToContent(content: MovieWallFragment, filterId: String) {
        // Read once before the switch; the guards below compare against this value, so picking the
        // filter already shown reloads nothing.
        val currentFilterType = content.viewModel.currentFilterType
        when (filterId) {
            "latest" -> {
                if (currentFilterType != "latest") {
                    // Each quick filter saves the current grid, pushes a fresh grid, and sets the
                    // type before starting the load.
                    content.recordFilterHistory()
                    content.addMovieGrid("latest")
                    content.viewModel.currentFilterType = "latest"
                    content.currentSubcategory = null
                    content.viewModel.consumedMoviesUpdate()
                    content.viewModel.loadLatestReleases(categoryId, 0, 20)
                }
            }
            "recent" -> {
                if (currentFilterType != "recent") {
                    content.recordFilterHistory()
                    content.addMovieGrid("recent")
                    content.viewModel.currentFilterType = "recent"
                    content.currentSubcategory = null
                    content.viewModel.consumedMoviesUpdate()
                    content.viewModel.loadLatestUpdates(categoryId, 0, 20)
                }
            }
            "all" -> {
                // "all" has no same-type guard: it clears the selected filter and refreshes every
                // time it is picked.
                content.viewModel.setSelectedFilter(null, null, null)
                val moviesViewStack = content.filterHistory
                // The stack holds only the grid shown before the first quick filter, which is
                // restored. The refresh below runs even when the stack is empty.
                if (moviesViewStack.isNotEmpty()) {
                    // 回到切换筛选前保存的列表
                    val previous = moviesViewStack.removeLast()
                    (content.currentMoviesView.parent as? ViewGroup)?.removeView(content.currentMoviesView)
                    content.currentMoviesView = previous.view
                    content.movieAdapter = previous.adapter
                    content.viewModel.currentFilterType = previous.filterType
                    content.currentMoviesView.visibility = View.VISIBLE
                    content.viewModel.clearNonDefaultState()
                    content.currentMoviesView.requestFocus()
                    (content.activity as? VodWallActivity)?.rebindCategoryGridFocusChain(false)
                }
                // Set after the restore, so the type ends as "all" whatever type the restored grid
                // carried.
                content.viewModel.currentFilterType = "all"
                content.currentSubcategory = null
                content.viewModel.clearFilterAndRefresh(categoryId, categoryName)
            }
            "hot" -> {
                if (currentFilterType != "hot") {
                    content.recordFilterHistory()
                    content.addMovieGrid("hot")
                    content.viewModel.currentFilterType = "hot"
                    content.currentSubcategory = null
                    content.viewModel.consumedMoviesUpdate()
                    content.viewModel.loadHotRecommendations(categoryId, 0, 20)
                }
            }
            else -> {
                if (filterId.startsWith("type_")) {
                    val typeName = filterId.removePrefix("type_")
                    // Reloads when leaving another filter type or when switching between type
                    // names. For example, going from "type_A" to "type_B" loads B, while picking
                    // "type_B" again does nothing.
                    if (currentFilterType != "subcategory" || content.currentSubcategory != typeName) {
                        content.recordFilterHistory()
                        content.addMovieGrid("subcategory")
                        content.viewModel.currentFilterType = "subcategory"
                        content.currentSubcategory = typeName
                        content.viewModel.loadSubcategoryContents(categoryId, typeName, 0, 20)
                    }
                }
            }
        }
    }
    
    /**
     * Mirrors the column's fixed row order: all 0, search 1, latest 2, hot 3, recent 4, then type
     * tags from 5.
     */
    private fun calculateFilterIndex(filterId: String): Int {
        return when {
            filterId == "all" -> 0
            filterId == "search" -> 1
            filterId == "latest" -> 2
            filterId == "hot" -> 3
            filterId == "recent" -> 4
            filterId.startsWith("type_") -> {
                val typeName = filterId.removePrefix("type_")
                // The type name's index in typeCategoryNames is offset by 5. With names ["A","B"],
                // "type_B" gives 6, and an unknown name gives 0.
                typeCategoryNames.indexOf(typeName).takeIf { it >= 0 }?.plus(5) ?: 0
            }
            else -> 0
        }
    }
    
    /**
     * These tags are the only way this activity finds its fragments, so each transaction must use
     * the same strings.
     */
    companion object {
        /** Fragment 标签：分类栏/内容/筛选栏 */
        private const val TAG_CATEGORY = "vod_category"
        private const val TAG_CONTENT = "vod_content"
        private const val TAG_FILTER_BAR = "vod_filter_bar"
    }
}
