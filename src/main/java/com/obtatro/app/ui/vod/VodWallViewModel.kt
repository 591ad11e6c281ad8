/*
 * Holds the state behind a VOD wall screen, loads its content from VodRepository on viewModelScope
 * and publishes the results through LiveData that the UI observes. The main list runs in one of
 * three modes: default category paging, filtered paging or subcategory paging. Each mode has its
 * own page index, last-page flag and request token, and loadMore and canLoadMore pick the mode by
 * checking the subcategory name first, then isFiltering. Each list load raises its token before
 * fetching and drops its result if a newer call of the same kind has raised it again. The nullable
 * update fields carry one-off events that the UI clears through the consumed* methods.
 */
package com.obtatro.app.ui.vod

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obtatro.app.data.model.vod.VodCategoryTags
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.model.vod.VodContentPage
import com.obtatro.app.data.repository.VodRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.LoadingState
import unnamed.VodListUpdate
import unnamed.VodPageLoader

/**
 * VOD 墙 ViewModel。
 */
@HiltViewModel
class VodWallViewModel @Inject constructor(
    private val vodRepository: VodRepository
) : ViewModel() {

    /**
     * Shared by the default and filtered modes: loadMovies publishes a copy of defaultMovies here
     * and loadMoviesWithFilters a copy of filteredMovies, and both set it to empty when starting
     * over.
     */
    private val _movies = MutableLiveData<List<VodContent>>()
    val movies: LiveData<List<VodContent>> = _movies

    /**
     * One-off event per default-mode page, set through the page loader's publishUpdate and reset
     * to null by consumedMoviesUpdate.
     */
    private val _moviesUpdate = MutableLiveData<VodListUpdate?>()
    val moviesUpdate: LiveData<VodListUpdate?> = _moviesUpdate

    /**
     * The same kind of event for filtered pages, reset by consumedFilterMoviesUpdate.
     */
    private val _filterMoviesUpdate = MutableLiveData<VodListUpdate?>()
    val filterMoviesUpdate: LiveData<VodListUpdate?> = _filterMoviesUpdate

    /**
     * Written by all three list modes, so the state shown is the one from whichever mode wrote
     * last.
     */
    private val _loadingState = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> = _loadingState

    /**
     * Null also when the tag fetch failed, because loadCategoryTags turns exceptions into null.
     */
    private val _categoryTags = MutableLiveData<VodCategoryTags?>()
    val categoryTags: LiveData<VodCategoryTags?> = _categoryTags

    // 最新上架、热门推荐、最新更新
    private val _latestReleases = MutableLiveData<List<VodContent>?>()
    val latestReleases: LiveData<List<VodContent>?> = _latestReleases

    private val _hotRecommendations = MutableLiveData<List<VodContent>?>()
    val hotRecommendations: LiveData<List<VodContent>?> = _hotRecommendations

    private val _latestUpdates = MutableLiveData<List<VodContent>?>()
    val latestUpdates: LiveData<List<VodContent>?> = _latestUpdates

    // 子分类内容
    private val _subcategoryUpdate = MutableLiveData<VodListUpdate?>()
    /**
     * Items for one subcategory page; isRefresh is true for page 0 and for the cache seed, and
     * false for pages that are added to the list.
     */
    val subcategoryUpdate: LiveData<VodListUpdate?> = _subcategoryUpdate

    /**
     * Each job is cancelled when a new call of the same kind starts; the request tokens below also
     * discard results that arrive after a newer call began.
     */
    private var moviesJob: Job? = null
    private var filterJob: Job? = null
    private var subcategoryJob: Job? = null
    private var currentCategoryId: Long = 0L
    private var currentCategoryName: String = ""
    var currentFilterType: String = "all"
    /**
     * Next page index for the default mode; when it is 0, the next load passes refresh = true to
     * the loader.
     */
    private var currentPage = 0
    private var isLastPage = false
    private var currentSubcategoryName: String? = null
    private var isSubcategoryLastPage = false
    private var subcategoryPage = 0
    /**
     * Set when a default or filtered load starts and cleared by the loader's onFinished;
     * subcategory loads do not touch it, and canLoadMore reads it.
     */
    private var isLoading = false
    private var isFiltering = false
    private var filterPage = 0
    private var isFilterLastPage = false
    /**
     * The filtered list has its own cache, so defaultMovies is left alone while a filter is
     * active; clearFilterAndRefresh empties both caches.
     */
    private val defaultMovies = mutableListOf<VodContent>()
    private val filteredMovies = mutableListOf<VodContent>()
    /**
     * Each counter is raised when a request starts, and that value is captured. A result publishes
     * only while the counter still equals the captured value: with requests 1 and 2 in flight, the
     * reply to 1 is dropped.
     */
    private var moviesRequestToken = 0L
    private var filterRequestToken = 0L
    private var tagsRequestToken = 0L
    private var subcategoryRequestToken = 0L

    // 筛选参数（用于翻页时保持筛选条件）
    private var filterType: String? = null
    private var filterYear: String? = null
    private var filterRegion: String? = null
    /**
     * Read and written only by the dedup methods below; the caller decides the key format.
     */
    private var lastAppliedFilterKey: String? = null

    // Filter selection set by the UI via setSelectedFilter (separate from
    // filterType/filterYear/filterRegion used for loading).
    private var selectedFilterType: String? = null
    private var selectedFilterRegion: String? = null
    private var selectedFilterYear: String? = null

    /**
     * Resetting to null keeps an observer that subscribes again from getting the same page event a
     * second time.
     */
    fun consumedMoviesUpdate() {
        _moviesUpdate.value = null
    }

    fun consumedFilterMoviesUpdate() {
        _filterMoviesUpdate.value = null
    }

    /**
     * 加载分类标签
     */
    fun loadCategoryTags(categoryId: Long) {
        viewModelScope.launch {
            // The token is taken on viewModelScope's main thread, so each later call gets a larger
            // value.
            val requestToken = ++tagsRequestToken
            val tags = withContext(Dispatchers.IO) {
                // Any exception from the repository becomes null, so a failure clears the tags
                // instead of reporting an error.
                runCatching { vodRepository.getCategoryTags(categoryId) }.getOrNull()
            }
            // If loadCategoryTags was called again in the meantime, only the newest result is
            // stored.
            if (requestToken == tagsRequestToken) {
                _categoryTags.value = tags
            }
        }
    }

    /**
     * 加载电影列表（带无限滚动支持）
     */
    fun loadMovies(
        categoryId: Long,
        categoryName: String,
        refresh: Boolean = false
    ) {
        // Appending stops after the last page, but a refresh still goes through because it resets
        // isLastPage below.
        if (!refresh && isLastPage) return
        moviesJob?.cancel()

        currentCategoryId = categoryId
        currentCategoryName = categoryName
        val requestToken = ++moviesRequestToken

        // A refresh empties the cache and the shown list right away, so the first fetched page
        // replaces the list instead of being added to it.
        if (refresh) {
            currentPage = 0
            isLastPage = false
            defaultMovies.clear()
            _movies.value = emptyList()
        }

        moviesJob = viewModelScope.launch {
            isLoading = true
            _loadingState.value = LoadingState.Loading

            // The first page replaces the list; later pages are appended
            val isFirstPage = currentPage == 0

            // The page index and last-page flag are passed as getter and setter lambdas, so the
            // loader works directly on this ViewModel's fields. isActive keeps a result only while
            // this is the newest movies request, the category is unchanged, no filter is on and no
            // subcategory is open.
            VodPageLoader(
                logPrefix = "movies",
                categoryId = categoryId,
                refresh = isFirstPage,
                pageSize = 40,
                fetch = vodRepository::getCategoryContents,
                getPage = { currentPage },
                setPage = { currentPage = it },
                getLastPage = { isLastPage },
                setLastPage = { isLastPage = it },
                updateCache = {
                    defaultMovies.clear()
                    defaultMovies.addAll(it)
                },
                appendCache = { defaultMovies.addAll(it) },
                isActive = {
                    moviesRequestToken == requestToken &&
                        currentCategoryId == categoryId &&
                        !isFiltering &&
                        currentSubcategoryName == null
                },
                isRefresh = isFirstPage,
                publishList = { _movies.value = defaultMovies.toList() },
                publishUpdate = { _moviesUpdate.value = it },
                publishError = { message -> _loadingState.value = LoadingState.Error(message) },
                onFinished = { isLoading = false }
            ).fetchAndPublish(requestToken)
        }
    }

    /**
     * 应用筛选条件并加载筛选后的内容
     * 使用独立缓存避免与正常内容混淆
     */
    fun loadMoviesWithFilters(
        categoryId: Long,
        categoryName: String,
        type: String? = null,
        year: String? = null,
        region: String? = null,
        refresh: Boolean = false
    ) {
        filterJob?.cancel()

        filterJob = viewModelScope.launch {
            // A request is new if filtering was off or the category, type, year or region differs.
            // For example, the same type and year with region changed from null to a value starts
            // again at page 0.
            val isNewFilter = !isFiltering ||
                currentCategoryId != categoryId ||
                filterType != type ||
                filterYear != year ||
                filterRegion != region
            val requestToken = ++filterRequestToken

            // 保存筛选状态
            currentCategoryId = categoryId
            currentCategoryName = categoryName
            filterType = type
            filterYear = year
            filterRegion = region
            currentPage = 0

            // Starting over turns filter mode on and empties both the filtered cache and the shown
            // list. loadMore repeats the same values with refresh false, so its page is added to
            // the list.
            if (refresh || isNewFilter) {
                isFiltering = true
                filterPage = 0
                isFilterLastPage = false
                filteredMovies.clear()
                _movies.value = emptyList()
            }

            isLoading = true
            _loadingState.value = LoadingState.Loading

            val size = if (refresh || isNewFilter) 40 else 200
            Log.d(
                "VodWallViewModel",
                "[filter] 请求筛选：categoryId=$categoryId, refresh=$refresh, isNewFilter=$isNewFilter, type=$type, year=$year, region=$region, size=$size"
            )

            // filterContents is wrapped in runCatching so that the fetch returns a Result, as
            // getCategoryContents does, and the category id is narrowed to Int for that call.
            // Results count only while this is the newest filter request, the category is the same
            // and filter mode is still on.
            VodPageLoader(
                logPrefix = "filter",
                categoryId = categoryId,
                refresh = refresh,
                pageSize = 40,
                isNewRequest = isNewFilter,
                fetch = { id, offset, count ->
                    runCatching { vodRepository.filterContents(id.toInt(), type, year, region, offset, count) }
                },
                getPage = { filterPage },
                setPage = { filterPage = it },
                getLastPage = { isFilterLastPage },
                setLastPage = { isFilterLastPage = it },
                updateCache = {
                    filteredMovies.clear()
                    filteredMovies.addAll(it)
                },
                appendCache = { filteredMovies.addAll(it) },
                isActive = { filterRequestToken == requestToken && currentCategoryId == categoryId && isFiltering },
                isRefresh = refresh,
                publishList = { _movies.value = filteredMovies.toList() },
                publishUpdate = { _filterMoviesUpdate.value = it },
                publishError = { message -> _loadingState.value = LoadingState.Error(message) },
                onFinished = { isLoading = false }
            ).fetchAndPublish(requestToken)
        }
    }

    /**
     * Loads one page with the given fetch function and publishes it to the target.
     */
    private fun loadPagedContent(
        categoryId: Long,
        page: Int,
        size: Int,
        fetch: suspend (Long, Int, Int) -> Result<VodContentPage>,
        target: MutableLiveData<List<VodContent>?>
    ) {
        // No Job or token is kept here, so each call publishes its own result when its fetch
        // finishes.
        viewModelScope.launch {
            try {
                val startTime = System.currentTimeMillis()
                // The fetch runs on the IO dispatcher, and getOrThrow turns a failed Result into
                // an exception that the catch below handles.
                val items = withContext(Dispatchers.IO) {
                    fetch(categoryId, page, size)
                }.getOrThrow().content
                val duration = System.currentTimeMillis() - startTime
                Log.d("VodWallViewModel", "加载成功: categoryId=$categoryId, count=${items.size}, 耗时=${duration}ms")
                target.value = items
            } catch (e: Exception) {
                Log.e("VodWallViewModel", "加载失败: ${e.message}")
                // A failure publishes an empty list rather than null, so it differs from a
                // consumed event.
                target.value = emptyList()
            }
        }
    }

    /**
     * Load latest releases (最新上架)
     */
    fun loadLatestReleases(categoryId: Long, page: Int = 0, size: Int = 20) {
        // page and size, 0 and 20 by default, go straight to the repository call.
        loadPagedContent(categoryId, page, size, vodRepository::getLatestReleases, _latestReleases)
    }

    /**
     * Load hot recommendations (热门推荐)
     */
    fun loadHotRecommendations(categoryId: Long, page: Int = 0, size: Int = 20) {
        loadPagedContent(categoryId, page, size, vodRepository::getHotRecommendations, _hotRecommendations)
    }

    /**
     * Load latest updates (最新更新)
     */
    fun loadLatestUpdates(categoryId: Long, page: Int = 0, size: Int = 20) {
        loadPagedContent(categoryId, page, size, vodRepository::getLatestUpdates, _latestUpdates)
    }

    /**
     * 加载更多（无限滚动）
     */
    fun loadMore() {
        // Subcategory mode comes before filter mode, so a filtered list with a subcategory open
        // pages the subcategory.
        if (currentSubcategoryName != null) {
            // The ?: return reads the var again, because a smart cast cannot be used on a mutable
            // property.
            val name = currentSubcategoryName ?: return
            // subcategoryPage is the next page to fetch: page + 1 after a fetch, or 1 after a
            // cache seed.
            loadSubcategoryContents(currentCategoryId, name, subcategoryPage)
        } else if (isFiltering) {
            // The same filter values with refresh false make this a continuation, so the next
            // filtered page is added to the list.
            loadMoviesWithFilters(currentCategoryId, currentCategoryName, filterType, filterYear, filterRegion, false)
        } else {
            loadMovies(currentCategoryId, currentCategoryName, false)
        }
    }

    /**
     * 清除筛选并重新加载
     */
    fun clearFilterAndRefresh(categoryId: Long, categoryName: String) {
        // Paging state of every mode is reset before the reload, so the isActive check in
        // loadMovies passes with no filter and no subcategory.
        isFiltering = false
        currentPage = 0
        isLastPage = false
        currentSubcategoryName = null
        isSubcategoryLastPage = false
        subcategoryPage = 0
        filterType = null
        filterYear = null
        filterRegion = null
        filterPage = 0
        isFilterLastPage = false
        defaultMovies.clear()
        filteredMovies.clear()

        loadMovies(categoryId, categoryName, refresh = true)
    }

    /**
     * 检查是否应该启用翻页
     */
    fun canLoadMore(): Boolean {
        // Checks the modes in the same order as loadMore, so the answer matches the mode that
        // loadMore would load.
        return if (currentSubcategoryName != null) {
            !isLoading && !isSubcategoryLastPage
        } else if (isFiltering) {
            !isLoading && !isFilterLastPage
        } else {
            !isLoading && !isLastPage
        }
    }

    /**
     * 获取当前分类 ID
     */
    fun getCurrentCategoryId(): Long = currentCategoryId

    /**
     * Load contents of a subcategory page by page.
     */
    fun loadSubcategoryContents(
        categoryId: Long,
        subcategoryName: String,
        page: Int = 0,
        size: Int = 20
    ) {
        // The previous subcategory load is cancelled before the early return, so even a refused
        // call stops it.
        subcategoryJob?.cancel()
        // Only later pages stop at the end; page 0 always reloads.
        if (page != 0 && isSubcategoryLastPage) return

        subcategoryJob = viewModelScope.launch {
            val requestToken = ++subcategoryRequestToken
            // Compared before the seed below overwrites currentSubcategoryName.
            val isNewSubcategory = currentSubcategoryName != subcategoryName

            if (isNewSubcategory || page == 0) {
                // Seed from pre-cached data for instant display
                val preCached = vodRepository.getCachedSubcategoryItems(categoryId, subcategoryName)
                if (preCached.isNotEmpty()) {
                    currentSubcategoryName = subcategoryName
                    subcategoryPage = 1
                    // A cache smaller than size means there is no further page: 12 cached items
                    // with size 20 marks the last page.
                    isSubcategoryLastPage = preCached.size < size
                    // The cache holds the server's page, so AI-generated items are dropped here too.
                    _subcategoryUpdate.value =
                        VodListUpdate(items = preCached.filterNot { it.isAiGenerated }, isRefresh = true)

                    if (!preCached.isEmpty()) {
                        _loadingState.value = LoadingState.Success
                    }
                } else {
                    // With no cache, the list is left as it is here; the fetch below then
                    // publishes page 0 with isRefresh true.
                    currentSubcategoryName = subcategoryName
                    subcategoryPage = 0
                    isSubcategoryLastPage = false
                    _loadingState.value = LoadingState.Loading
                }
            }

            // For page 0, a Loading state set above stays as it is; later pages always set
            // Loading.
            if (_loadingState.value is LoadingState.Loading && page == 0) {
                // Already loading
            } else if (page > 0) {
                _loadingState.value = LoadingState.Loading
            }

            try {
                val result = vodRepository.getSubcategoryContents(
                    categoryId, subcategoryName, page, size
                ).getOrThrow().content
                // A newer subcategory call has taken over, so its result is the one that gets
                // shown.
                if (subcategoryRequestToken != requestToken) return@launch

                // AI-generated items are dropped from what is shown, but the last-page test counts
                // the server's page. With size 20, 20 fetched and 3 dropped shows 17 and the next
                // page is still asked for.
                val filteredResult = result.filterNot { it.isAiGenerated }
                // Also drops the result if the open subcategory was changed or cleared, for
                // example by clearSubcategoryState.
                val stillActive = subcategoryRequestToken == requestToken &&
                    currentSubcategoryName == subcategoryName
                if (!stillActive) return@launch

                isSubcategoryLastPage = result.size < size
                // The next page follows the one fetched, also when the seed above already set it.
                subcategoryPage = page + 1

                _subcategoryUpdate.value = VodListUpdate(items = filteredResult, isRefresh = page == 0)
                _loadingState.value = LoadingState.Success
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled job ends without reporting an error.
                if (e is kotlinx.coroutines.CancellationException) throw e
                // The error is shown only for the current request and the subcategory that is
                // still open.
                if (subcategoryRequestToken == requestToken &&
                    currentSubcategoryName == subcategoryName) {
                    _loadingState.value = LoadingState.Error(e.message ?: "加载失败")
                }
            }
        }
    }

    /**
     * 清除子分类状态（返回到默认视图）
     */
    fun clearSubcategoryState() {
        // The token and job are left alone; a load that is still running drops its result because
        // the name no longer matches.
        currentSubcategoryName = null
        isSubcategoryLastPage = false
        subcategoryPage = 0
    }

    /** Returns true if this filter combination was already applied. */
    fun isDuplicateFilterApply(key: String): Boolean = lastAppliedFilterKey == key

    /** Mark this filter combination as applied. */
    fun markFilterApplied(key: String) { lastAppliedFilterKey = key }

    /** Reset dedup so the next filter apply goes through. */
    fun resetFilterApplyDedup() { lastAppliedFilterKey = null }

    /** The tag last chosen in the category list ("all", "latest", "type_<name>", ...). */
    var selectedCategoryTag: String = "all"
        /**
         * Only selectCategoryTag writes it, and no load in this class reads it.
         */
        private set

    fun selectCategoryTag(tag: String) {
        selectedCategoryTag = tag
    }

    /** Sets the user's filter selection. */
    fun setSelectedFilter(type: String?, region: String?, year: String?) {
        // Stored apart from filterType, filterYear and filterRegion, so setting a selection starts
        // no load.
        selectedFilterType = type
        selectedFilterRegion = region
        selectedFilterYear = year
    }

    /** Returns the user's current filter selection. */
    fun getSelectedFilter(): Triple<String?, String?, String?> =
        Triple(selectedFilterType, selectedFilterRegion, selectedFilterYear)

    /**
     * 清除子分类与筛选状态。
     * 保留 categoryId 和 categoryName，但重置分页相关数据。
     */
    fun clearNonDefaultState() {
        // Unlike clearFilterAndRefresh, this keeps the caches, default paging and category and
        // starts no load. It also clears the selection and the dedup key, so the next apply of any
        // filter goes through.
        currentSubcategoryName = null
        isSubcategoryLastPage = false
        subcategoryPage = 0
        isFiltering = false
        filterPage = 0
        isFilterLastPage = false
        filterType = null
        filterYear = null
        filterRegion = null
        selectedFilterType = null
        selectedFilterRegion = null
        selectedFilterYear = null
        resetFilterApplyDedup()
    }

    /** 消费 consumedHotRecommendations 用来清除一次性事件 */
    fun consumedHotRecommendations() {
        // Null marks the event as handled; a failed load publishes an empty list instead.
        _hotRecommendations.value = null
    }

    /** 公开 categoryName */
    val categoryName: String
        get() = currentCategoryName

    /** 消费 consumedLatestReleases 用来清除一次性事件 */
    fun consumedLatestReleases() {
        // Same reset to null as consumedHotRecommendations, here for the latest releases section.
        _latestReleases.value = null
    }

    /** 消费 consumedLatestUpdates 用来清除一次性事件 */
    fun consumedLatestUpdates() {
        // Same reset to null for the latest updates section.
        _latestUpdates.value = null
    }

    /** 消费 consumedSubcategoryUpdate 用来清除一次性事件 */
    fun consumedSubcategoryUpdate() {
        // Resets the subcategory page event so an observer that subscribes again does not receive
        // it a second time.
        _subcategoryUpdate.value = null
    }
}
