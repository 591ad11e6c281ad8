/*
 * Holds the state of the live TV screen. It keeps a list of categories with a favorites category
 * (id 0) at index 0, and a playing pointer made of a category index and a channel index into that
 * list. loadCategories fills the list from the repository cache, fetching first when the cache is
 * empty, and then either restores a persisted LiveState or selects category 1. Channel lists load
 * lazily through ensureCategoryChannels and loadCategoryChannelsForIndex, which write back a
 * replaced category and complete any pending restore. EPG refreshes record the last program list
 * and a per-channel current program that getCurrentProgram reads, and saveLiveState persists the
 * pointer but skips repeats.
 */
package com.obtatro.app.ui.live

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obtatro.app.data.local.PreferencesManager
import com.obtatro.app.data.model.epg.EpgProgramInfo
import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.live.ChannelsWrapper
import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.data.repository.EpgRepository
import com.obtatro.app.data.repository.LiveRepository

import dagger.hilt.android.lifecycle.HiltViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AccessOrderCache
import unnamed.Analytics
import unnamed.ChannelEpgState
import unnamed.LiveEpgRefreshCoroutine
import unnamed.LiveState
import unnamed.LoadingState
import unnamed.PlayingPointer
import unnamed.RestoreState
import unnamed.loadEpgChannel

/**
 * Every LiveData write here uses value= rather than postValue, so it has to run on the main
 * thread. viewModelScope coroutines start on Main, and loadCategoryChannelsForIndex switches back
 * to Main before it writes.
 */
@HiltViewModel
class LiveViewModel @Inject constructor(
    internal val liveRepository: LiveRepository,
    internal val epgRepository: EpgRepository,
    private val preferencesManager: PreferencesManager
) : ViewModel() {

    /**
     * Each update assigns a whole new list. The category indices kept in the pointer and in
     * RestoreState refer to positions in this list, so a category's position must stay stable.
     */
    private val _categories = MutableLiveData<List<LiveCategory>>()
    val categories: LiveData<List<LiveCategory>> = _categories

    private val _loadingState = MutableLiveData<LoadingState>()
    val loadingState: LiveData<LoadingState> = _loadingState

    /** 一次性恢复状态：消费后调用 clearRestoreState() */
    private val _restoreState = MutableLiveData<RestoreState?>()
    val restoreState: LiveData<RestoreState?> = _restoreState

    /** 当前频道 EPG（current+next），由 refreshCurrentAndNextEpgForChannel 更新 */
    private val _currentChannelEpg = MutableLiveData<ChannelEpgState>()
    val currentChannelEpg: LiveData<ChannelEpgState> = _currentChannelEpg

    /** 正在加载 EPG 的频道 ID，防止重复请求 */
    internal val loadEpgInFlight = mutableSetOf<Long>()

    /** 待刷新的频道 EPG，由 refreshEpgForChannel 写入 */
    internal var pendingEpgChannelId: Long = -1L

    /** 正在加载频道的分类索引，防止重复请求 */
    private val loadChannelsInFlight = mutableSetOf<Int>()

    /**
     * The state last written or restored. saveLiveState compares against it to skip duplicate
     * writes, and the restore paths set it so the restored position is not saved again at once.
     */
    private var lastSavedState: LiveState? = null

    /**
     * Identifies the channel whose program list was stored last by
     * refreshCurrentAndNextEpgForChannel. getCurrentProgram reads lastEpgPrograms only when this
     * id matches. The value -1L is the starting value before any refresh.
     */
    internal var lastEpgChannelId: Long = -1L
    var lastEpgPrograms: List<EpgProgramInfo>? = null

    /** 当前分类索引与频道索引（频道索引基于当前分类） */
    var currentCategoryIndex: Int = 0
        private set
    /**
     * Can be -1, meaning no channel is selected. applyChannelIndex returns -1 when it gets -1 or
     * an empty list, and the navigation methods treat any out-of-range value the same way.
     */
    var currentChannelIndex: Int = 0
        private set

    /** 当前分类 ID */
    private var currentCategoryId: Long = 0L

    /** 启动恢复状态：保存的 channelId 在未加载的分类中，等 channels 填充后自动恢复 */
    private var pendingRestoreState: LiveState? = null

    private var epgRefreshJob: Job? = null
    private var loadCategoriesJob: Job? = null
    /**
     * Keyed by channelId. A stored null records that a channel had no current program, which
     * refreshCurrentAndNextEpgForChannel writes when no EPG data comes back.
     */
    private val currentProgramCache = AccessOrderCache<Long, EpgProgramInfo?>(128, 0.75f, true)

    private fun currentChannels(): List<Channel> = getChannelsForCategory(currentCategoryIndex)

    /** 频道 ID 或大于 0 的 id 与输入数字相同 */
    private fun Channel.matchesDisplayNumber(number: Long): Boolean =
        channelId == number || id > 0L && id == number

    /** 应用频道索引，带边界校验 */
    private fun applyChannelIndex(channelIndex: Int) {
        // Example with 5 channels: -1 gives -1, 3 gives 3, 7 is clamped to 4 and -4 is clamped to
        // 0. With an empty list the result is -1 whatever index is passed.
        val channels = currentChannels()
        currentChannelIndex = when {
            channels.isEmpty() || channelIndex == -1 -> -1
            channelIndex >= 0 && channelIndex < channels.size -> channelIndex
            else -> channelIndex.coerceIn(0, channels.size - 1)
        }
    }

    /**
     * Returns null until categories are loaded or when the category index is out of range. The
     * returned channelIndex may be -1.
     */
    fun getCurrentState(): PlayingPointer? {
        val cats = _categories.value ?: return null
        val cat = cats.getOrNull(currentCategoryIndex) ?: return null
        return PlayingPointer(
            categoryId = cat.id,
            categoryIndex = currentCategoryIndex,
            channelIndex = currentChannelIndex
        )
    }

    /** 在 IO 线程查询指定分类的密码 */
    suspend fun getCategoryPassword(categoryId: Long, xmlUrl: String): Result<String?> =
        withContext(Dispatchers.IO) {
            // Result.map passes a failure through unchanged. A successful null category gives a
            // null password.
            liveRepository.getCategoryChannels(categoryId, xmlUrl).map { it?.password }
        }

    /** 加载分类，hidePasswordCategories=true 时过滤密码分类 */
    fun loadCategories(hidePasswordCategories: Boolean = false) {
        // 取消旧的加载任务
        loadCategoriesJob?.cancel()
        // Cancelling the previous job before launching means only the most recent call goes on to
        // write categories and restore state.
        loadCategoriesJob = viewModelScope.launch {
            var loaded = liveRepository.getCachedCategoriesWithChannels()
            // 无缓存时先从网络拉取分类，再重新读取缓存
            if (loaded.isEmpty()) {
                setLoadingState(LoadingState.Loading)
                // The fetch result is ignored; the re-read cache is what gets shown.
                liveRepository.getLiveCategories()
                loaded = liveRepository.getCachedCategoriesWithChannels()
            }
            if (loaded.isEmpty()) {
                setLoadingState(LoadingState.Error("暂无缓存数据，请先登录"))
                return@launch
            }
            val favorites = withContext(Dispatchers.IO) { liveRepository.getFavoriteChannels() }
            // 收藏分类固定放在列表首位
            val favoriteCategory = LiveCategory(0L, "我的收藏", channelsWrapper = ChannelsWrapper(favorites))
            // The filter applies only to repository categories, and favorites is always prepended.
            // So shown always has at least one entry, and shown.size > 1 means at least one real
            // category exists.
            val filteredCategories = if (hidePasswordCategories) loaded.filter { !it.hasPassword } else loaded
            val shown = listOf(favoriteCategory) + filteredCategories
            _categories.value = shown
            setLoadingState(LoadingState.Success)
            // With no saved state, category 1, the first non-favorites entry, is selected and a
            // RestoreState for channel index 0 is emitted. loadChannels(1) runs first so the
            // channel load has already started.
            val state = preferencesManager.getLiveState()
            if (state != null) {
                restoreLiveState(shown, state)
            } else if (shown.size > 1) {
                loadChannels(1)
                _restoreState.value = RestoreState(1, 0, -1L, "channel")
            }
        }
    }

    /** 加载指定分类的频道列表（懒加载 + 重复检测），并设为当前分类 */
    fun loadChannels(categoryIndex: Int) {
        // The pointer moves to the new category at once, while its channels may still be loading
        // in the background. currentChannelIndex is not changed here, so callers set it
        // themselves.
        ensureCategoryChannels(categoryIndex)
        val cats = _categories.value ?: return
        if (categoryIndex in cats.indices) {
            currentCategoryIndex = categoryIndex
            currentCategoryId = cats[categoryIndex].id
        }
    }

    /** 切换收藏 */
    fun toggleFavorite(channelId: Long, onResult: ((Boolean) -> Unit)? = null) {
        viewModelScope.launch {
            // toggleFavorite returns the new favorite state, which chooses both the analytics
            // event and the flag written below.
            val isFav = liveRepository.toggleFavorite(channelId)
            Analytics.track(if (isFav) "favorite_add" else "favorite_remove", "type" to "live", "id" to channelId)
            // The callback runs before the in-memory list is updated.
            onResult?.invoke(isFav)
            // 同步更新内存中的 Channel.isFavoriteChannel 字段
            val cats = _categories.value?.toMutableList() ?: return@launch
            // Categories are scanned in order, favorites first, and the flag is set on the first
            // matching Channel object. The loop then stops.
            for (i in cats.indices) {
                val cat = cats[i]
                val ch = cat.channels.firstOrNull { it.channelId == channelId }
                if (ch != null) {
                    ch.isFavoriteChannel = isFav
                    break
                }
            }
            // Assigning the copied list notifies observers so they redraw with the changed flag.
            _categories.value = cats
            // Adding and removing both rebuild the favorites category.
            refreshFavoriteCategoryInList()
        }
    }

    /** 当前分类中的当前频道 */
    fun getCurrentChannel(): Channel? {
        val chs = currentChannels()
        return if (currentChannelIndex in chs.indices) chs[currentChannelIndex] else null
    }

    /**
     * If categoryId is not found, the current category index is kept when it is valid, otherwise 0
     * is used. Example: ids [0, 5, 9], categoryId 7 and current index 2 keep index 2 and set the
     * id to 9. The channel index is then clamped against that category.
     */
    fun setCurrentChannel(categoryId: Long, channelIndex: Int) {
        val cats = _categories.value ?: return
        val catIdx = cats.indexOfFirst { it.id == categoryId }
        currentCategoryIndex =
            if (catIdx >= 0) catIdx else if (cats.isNotEmpty() && currentCategoryIndex in cats.indices) currentCategoryIndex else 0
        currentCategoryId = cats.getOrNull(currentCategoryIndex)?.id ?: categoryId
        applyChannelIndex(channelIndex)
    }

    /**
     * An out-of-range categoryIndex is ignored, but the channel index is still applied and clamped
     * against whichever category is current.
     */
    fun applyPointer(categoryIndex: Int, channelIndex: Int) {
        val cats = _categories.value ?: return
        if (categoryIndex in cats.indices) {
            currentCategoryIndex = categoryIndex
            currentCategoryId = cats[categoryIndex].id
        }
        applyChannelIndex(channelIndex)
    }

    /** 从频道 ID 获取频道对象 */
    fun getChannelById(channelId: Long): Channel? {
        val cats = _categories.value ?: return null
        for (i in cats.indices) {
            getChannelsForCategory(i).find { it.channelId == channelId }?.let { return it }
        }
        return null
    }

    /**
     * 通过频道 ID 或 id 查找频道，先查当前分类再跨分类查找，返回对应的 PlayingPointer
     * 找不到时返回 null
     */
    fun findChannelByNumber(channelNumber: Int): PlayingPointer? {
        val target = channelNumber.toLong()
        val cats = _categories.value ?: return null
        // 先在当前分类查找
        val catLocalIdx = getChannelsForCategory(currentCategoryIndex).indexOfFirst {
            it.matchesDisplayNumber(target)
        }
        if (catLocalIdx >= 0) {
            currentChannelIndex = catLocalIdx
            return PlayingPointer(cats[currentCategoryIndex].id, currentCategoryIndex, catLocalIdx)
        }
        // 跨分类查找
        for (ci in cats.indices) {
            val chs = getChannelsForCategory(ci)
            if (chs.isEmpty()) continue
            val channelIndex = chs.indexOfFirst { it.matchesDisplayNumber(target) }
            if (channelIndex >= 0) {
                currentCategoryIndex = ci
                currentCategoryId = cats[ci].id
                currentChannelIndex = channelIndex
                return PlayingPointer(currentCategoryId, currentCategoryIndex, channelIndex)
            }
        }
        return null
    }

    fun getChannelsForCategory(categoryIndex: Int): List<Channel> {
        val cats = _categories.value ?: return emptyList()
        return if (categoryIndex in cats.indices) cats[categoryIndex].channels else emptyList()
    }

    /**
     * Wraps around: with 4 channels, index 0 moves to 3. With no selection the index is first set
     * to 4, and the step below then gives 3.
     */
    fun previousChannel(): Channel? {
        val chs = currentChannels()
        if (chs.isEmpty()) return null
        // With no channel selected, the step below lands on the last channel.
        if (currentChannelIndex !in chs.indices) currentChannelIndex = chs.size
        currentChannelIndex = if (currentChannelIndex > 0) currentChannelIndex - 1 else chs.size - 1
        return chs[currentChannelIndex]
    }

    /**
     * Wraps around: with 4 channels, index 3 moves to 0, and no selection moves to 0.
     */
    fun nextChannel(): Channel? {
        val chs = currentChannels()
        if (chs.isEmpty()) return null
        // With no channel selected, the step below lands on the first channel.
        if (currentChannelIndex !in chs.indices) currentChannelIndex = -1
        currentChannelIndex = if (currentChannelIndex < chs.size - 1) currentChannelIndex + 1 else 0
        return chs[currentChannelIndex]
    }

    /**
     * 下一个频道，支持跨分类导航：
     * - 本分类有下一台则用本地的
     * - 否则从后面的分类找最近一个非空分类的第一台
     */
    suspend fun nextChannelCrossGroup(): Channel? {
        val cats = _categories.value ?: return null
        if (cats.isEmpty()) return null

        // 先尝试本分类内下一台
        val chs = currentChannels()
        // With no selection (-1), -1 is below size - 1, so the increment selects channel 0.
        if (chs.isNotEmpty() && currentChannelIndex < chs.size - 1) {
            currentChannelIndex++
            return chs[currentChannelIndex]
        }

        // 本分类是最后一个频道或列表为空，向后找下一个分类
        val startCategoryIndex = currentCategoryIndex
        // Steps 1 until size visit every other category exactly once, wrapping past the end to
        // favorites at index 0. Example: with 4 categories and current 3, the order is 0, 1, 2.
        // The pointer moves at each step, so if all are empty it ends on the last category
        // visited, with the channel index unchanged.
        for (step in 1 until cats.size) {
            val nextCatIdx = (startCategoryIndex + step) % cats.size
            currentCategoryIndex = nextCatIdx
            currentCategoryId = cats[nextCatIdx].id

            // loadChannels may start a background load. ensureCategoryChannelsLoaded then suspends
            // until the channels are available, and returns an empty list on failure.
            loadChannels(nextCatIdx)
            val channels = ensureCategoryChannelsLoaded(nextCatIdx)
            if (channels.isNotEmpty()) {
                currentChannelIndex = 0
                return channels[currentChannelIndex]
            }
        }
        return null
    }

    /**
     * 上一个频道，支持跨分类导航：
     * - 本分类有上一台则用本地的
     * - 否则从前面的分类找最近一个非空分类的最后一台
     */
    suspend fun previousChannelCrossGroup(): Channel? {
        val cats = _categories.value ?: return null
        if (cats.isEmpty()) return null

        // 先尝试本分类内上一台
        val chs: List<Channel> = currentChannels()
        if (chs.isNotEmpty()) {
            // With no selection (-1), prevIdx is -2, so the search moves on to the preceding
            // categories.
            val prevIdx: Int = currentChannelIndex - 1
            if (prevIdx >= 0) {
                currentChannelIndex = prevIdx
                return chs[prevIdx]
            }
        }

        // 本分类是第一个频道或列表为空，向前找非空分类的最后一台
        val catCount: Int = cats.size
        val startCategoryIndex = currentCategoryIndex
        for (step in 1 until catCount) {
            // Adding cats.size keeps the left operand non-negative, because Kotlin's % keeps the
            // sign of the dividend. Example: start 0, step 1, size 4 gives (0 - 1 + 4) % 4 = 3.
            // With current 1 the order is 0, 3, 2.
            val prevCatIdx: Int = ((startCategoryIndex - step) + cats.size) % cats.size
            currentCategoryIndex = prevCatIdx
            currentCategoryId = cats[prevCatIdx].id
            loadChannels(prevCatIdx)
            val channels: List<Channel> = ensureCategoryChannelsLoaded(prevCatIdx)
            if (!channels.isNullOrEmpty()) {
                currentChannelIndex = channels.size - 1
                return channels[currentChannelIndex]
            }
        }
        return null
    }

    /**
     * 根据分类 ID 和频道 ID 解析其在全局分类列表中的索引。
     * 分类和频道都找到时返回 PlayingPointer，否则返回 null。
     */
    fun resolvePlayingPointer(categoryId: Long, channelId: Long): PlayingPointer? {
        val cats = _categories.value ?: return null
        if (categoryId <= 0) return null
        val catIdx = cats.indexOfFirst { it.id == categoryId }
        if (catIdx !in cats.indices) return null
        val channels = getChannelsForCategory(catIdx)
        if (channelId <= 0) return null
        val chIdx = channels.indexOfFirst { it.channelId == channelId }
        if (chIdx < 0) return null
        return PlayingPointer(categoryId, catIdx, chIdx)
    }

    /** 按分类 ID 和频道 ID 同步当前播放指针，频道找到时返回 true */
    fun syncPlayingPointer(categoryId: Long, channelId: Long): Boolean {
        val cats = _categories.value ?: return false
        if (categoryId <= 0) return false
        val catIdx = cats.indexOfFirst { it.id == categoryId }
        if (catIdx < 0) return false
        currentCategoryIndex = catIdx
        currentCategoryId = categoryId
        val channels = getChannelsForCategory(catIdx)
        if (channelId > 0) {
            val chIdx = channels.indexOfFirst { it.channelId == channelId }
            if (chIdx >= 0) {
                currentChannelIndex = chIdx
                return true
            }
            return false
        }
        return false
    }

    /**
     * 一次性加载指定分类的频道。
     * 在 Dispatchers.IO 上加载，结果写回 _categories。
     */
    suspend fun loadCategoryChannelsForIndex(categoryIndex: Int): Result<List<LiveCategory>> {
        val cats = _categories.value ?: return Result.failure(IllegalStateException("categories not loaded"))
        if (categoryIndex !in cats.indices) return Result.failure(IllegalArgumentException("invalid index"))
        val category = cats[categoryIndex]
        // A category without an xmlUrl has nothing to fetch, so the result is success with the
        // list unchanged.
        if (category.xmlUrl.isNullOrEmpty()) return Result.success(cats)

        // The request runs on IO, but the LiveData write below must happen on the main thread,
        // hence the switch back to Main. The list is read again there, so the channels that another
        // load stored while this one waited on the network are kept.
        return withContext(Dispatchers.IO) {
            val result = liveRepository.getCategoryChannels(category.id, category.xmlUrl)
            result.fold(
                onSuccess = { loadedCategory ->
                    // A null result (nothing fetched) keeps the category as it is.
                    val channels = loadedCategory?.channels ?: category.channels
                    withContext(Dispatchers.Main) {
                        // The category is replaced by index, which relies on positions not moving
                        // while the request ran. The replacement is built from the category
                        // captured before the request, with only its channels changed.
                        val newCats = (_categories.value ?: cats).toMutableList()
                        newCats[categoryIndex] = LiveCategory(
                            category.id, category.name, category.xmlUrl, category.hasPassword, category.password,
                            ChannelsWrapper(channels)
                        )
                        _categories.value = newCats
                        // 检查是否有待恢复状态
                        emitPendingRestoreIfReady(categoryIndex, category.id, channels)
                        Result.success(newCats)
                    }
                },
                onFailure = { Result.failure(it) }
            )
        }
    }

    /**
     * 确保指定分类频道已加载，已加载则返回当前频道，未加载则触发加载并返回。
     */
    suspend fun ensureCategoryChannelsLoaded(categoryIndex: Int): List<Channel> {
        val cats = _categories.value ?: return emptyList()
        if (categoryIndex !in cats.indices) return emptyList()
        val category = cats[categoryIndex]
        // id 为 0 的收藏分类不需要加载
        if (category.id == 0L) return category.channels
        val cached = getChannelsForCategory(categoryIndex)
        if (cached.isNotEmpty()) return cached
        if (category.xmlUrl.isNullOrEmpty()) return emptyList()

        val result = loadCategoryChannelsForIndex(categoryIndex)
        if (result.isSuccess) {
            return getChannelsForCategory(categoryIndex)
        }
        return emptyList()
    }

    /** 填充后检查是否有待恢复状态，有则应用到 UI */
    private fun emitPendingRestoreIfReady(categoryIndex: Int, categoryId: Long, channels: List<Channel>) {
        val pending = pendingRestoreState ?: return
        if (pending.categoryId != categoryId) return
        if (channels.isEmpty()) return
        val chIdx = channels.indexOfFirst { it.channelId == pending.channelId }
        if (chIdx >= 0) {
            currentCategoryIndex = categoryIndex
            currentCategoryId = categoryId
            currentChannelIndex = chIdx
            pendingRestoreState = null
            _restoreState.value = RestoreState(categoryIndex, chIdx, channels[chIdx].channelId, pending.focusedPane)
            lastSavedState = pending
            Analytics.track("live_open", "restored" to true, "categoryId" to categoryId, "channelId" to pending.channelId)
        } else {
            pendingRestoreState = null
        }
    }

    /**
     * 为给定频道查询当前/下一个节目，并更新 currentChannelEpg。
     */
    suspend fun refreshCurrentAndNextEpgForChannel(channel: Channel) {
        val epgChannelId = channel.channelId

        val (epgResult, programs) = withContext(Dispatchers.IO) {
            epgRepository.fetchCurrentAndNextForChannel(channel) to epgRepository.getCachedProgramsForChannel(channel)
        }
        val current = epgResult.current?.let(EpgProgramInfo::fromEpgProgramme)
        if (programs.isEmpty() && current == null) {
            lastEpgChannelId = epgChannelId
            lastEpgPrograms = emptyList()
            currentProgramCache.put(epgChannelId, null)
            _currentChannelEpg.value = ChannelEpgState(null, null)
            return
        }
        lastEpgChannelId = epgChannelId
        // Copying into a new ArrayList keeps the stored list separate from the list the repository
        // returned.
        lastEpgPrograms = ArrayList(programs)
        currentProgramCache.put(epgChannelId, current)
        _currentChannelEpg.value = ChannelEpgState(current, epgResult.next?.let(EpgProgramInfo::fromEpgProgramme))
    }

    /** 拉取指定频道的 EPG 节目列表 */
    fun loadEpgProgramsForChannel(channelId: Long, onResult: (List<EpgProgramInfo>) -> Unit) {
        val channel = getChannelById(channelId)
        if (channel == null) {
            onResult(emptyList())
            return
        }
        viewModelScope.launch {
            loadEpgChannel(this@LiveViewModel, channelId, channel, onResult)
        }
    }

    // ---- 分类 + 频道恢复（持久化）----

    /**
     * 应用需要恢复的 LiveState。
     * 如果频道在已加载的分类中：直接切换。
     * 如果频道在未加载的分类中：记录 pendingRestoreState，先选中分类，等 channels 填充后自动切换。
     */
    fun restoreLiveState(categories: List<LiveCategory>, savedState: LiveState) {
        val catIndex = categories.indexOfFirst { it.id == savedState.categoryId }
        if (catIndex < 0) {
            // 分类不存在，降级到索引 1 的分类
            if (categories.size > 1) {
                val firstCat = categories.getOrNull(1)
                val firstChannel = firstCat?.channels?.firstOrNull()
                _restoreState.value = RestoreState(1, 0, firstChannel?.channelId ?: savedState.channelId, "channel")
                loadChannels(1)
                lastSavedState = savedState.copy(
                    categoryId = firstCat?.id ?: savedState.categoryId,
                    categoryIndex = 1,
                    channelId = firstChannel?.channelId ?: savedState.channelId,
                    channelIndex = 0,
                    focusedPane = "channel"
                )
                Analytics.track("live_open", "restored" to false, "reason" to "state_not_found")
            }
            return
        }
        val category = categories[catIndex]
        // 密码分类：不恢复，尝试第一个无密码分类
        if (category.hasPassword) {
            // Picks the first non-favorites category without a password, or 1 if none exists.
            // Example: ids [0, 5 (password), 8, 9] give index 2, the category with id 8.
            val fallbackIdx = categories.indexOfFirst { it.id != 0L && !it.hasPassword }.let { if (it < 0) 1 else it }
            if (fallbackIdx in categories.indices) {
                val firstCat = categories.getOrNull(fallbackIdx)
                val firstChannel = firstCat?.channels?.firstOrNull()
                _restoreState.value = RestoreState(fallbackIdx, 0, firstChannel?.channelId ?: savedState.channelId, "channel")
                loadChannels(fallbackIdx)
            }
            return
        }
        val channels = category.channels
        if (channels.isNotEmpty()) {
            // 频道已加载：直接查找恢复
            val chIdx = channels.indexOfFirst { it.channelId == savedState.channelId }
            if (chIdx >= 0) {
                currentCategoryIndex = catIndex
                currentChannelIndex = chIdx
                _restoreState.value = RestoreState(catIndex, chIdx, channels[chIdx].channelId, savedState.focusedPane)
                lastSavedState = savedState
                Analytics.track("live_open", "restored" to true, "categoryId" to savedState.categoryId, "channelId" to savedState.channelId)
            } else {
                // 保存的频道不在分类中：回退到分类第一台
                currentCategoryIndex = catIndex
                currentChannelIndex = 0
                _restoreState.value = RestoreState(catIndex, 0, channels.first().channelId, savedState.focusedPane)
                lastSavedState = savedState.copy(channelId = channels.first().channelId, channelIndex = 0)
            }
        } else {
            // 频道未加载：记录 pending，选中分类 + 触发异步加载，等 channels 填充后自动切换
            pendingRestoreState = savedState
            // The channel index is -1 because it is unknown until the channels load.
            // emitPendingRestoreIfReady then emits a second RestoreState with the real index.
            // pendingRestoreState is set before loadChannels so it is already in place when the
            // load completes.
            _restoreState.value = RestoreState(catIndex, -1, savedState.channelId, savedState.focusedPane)
            loadChannels(catIndex)
        }
    }

    /**
     * Observers call this after acting on a restore, so it is not applied again.
     */
    fun clearRestoreState() { _restoreState.value = null }

    // ---- 公共接口方法 ----

    fun setLoadingState(state: LoadingState) {
        // Emits only when the new state is not equal to the current one, so repeated calls do not
        // notify observers again.
        if (_loadingState.value != state) _loadingState.value = state
    }

    /**
     * For favorites, or for a category that already has channels, this marks success and tries the
     * pending restore at once. Otherwise it starts one background load per category index. Only a
     * failed load changes the loading state here.
     */
    fun ensureCategoryChannels(categoryIndex: Int) {
        val cats = _categories.value ?: return
        if (categoryIndex !in cats.indices) return
        val cat = cats[categoryIndex]
        // id 为 0 的收藏分类无需加载
        if (cat.id == 0L) {
            setLoadingState(LoadingState.Success)
            emitPendingRestoreIfReady(categoryIndex, cat.id, cat.channels)
            return
        }
        if (cat.channels.isEmpty()) {
            // The check and the add happen under one lock, so two callers cannot both start a load
            // for the same index. The finally block removes the entry after success, failure or
            // cancellation, which allows a retry.
            synchronized(loadChannelsInFlight) {
                if (categoryIndex in loadChannelsInFlight) return
                loadChannelsInFlight.add(categoryIndex)
            }
            viewModelScope.launch {
                try {
                    loadCategoryChannelsForIndex(categoryIndex)
                        .onFailure { setLoadingState(LoadingState.Error("无法加载频道列表")) }
                } finally {
                    synchronized(loadChannelsInFlight) {
                        loadChannelsInFlight.remove(categoryIndex)
                    }
                }
            }
        } else {
            setLoadingState(LoadingState.Success)
            emitPendingRestoreIfReady(categoryIndex, cat.id, cat.channels)
        }
    }

    /** 当前节目：优先取最近一次 EPG 结果，否则取缓存 */
    fun getCurrentProgram(channel: Channel): EpgProgramInfo? {
        val channelId = channel.channelId
        val programs = lastEpgPrograms
        if (channelId == lastEpgChannelId && programs != null) {
            val info = programs.firstOrNull { it.isCurrent } ?: programs.firstOrNull()
            currentProgramCache.put(channelId, info)
            return info
        }
        return currentProgramCache.get(channelId)
    }

    override fun onCleared() {
        // viewModelScope is cancelled along with the ViewModel as well, so this cancel stops the
        // refresh first.
        epgRefreshJob?.cancel()
        super.onCleared()
    }

    // ---- 保存 LiveState（带去重） ----

    fun saveLiveState(
        categoryId: Long,
        categoryIndex: Int,
        channelId: Long,
        channelIndex: Int,
        focusedPane: String = "channel",
        epgDate: String = "today"
    ) {
        // The comparison uses LiveState equality over all six fields, so a change in focusedPane
        // or epgDate alone still causes a write. lastSavedState is updated before the asynchronous
        // write starts.
        val newState = LiveState(
            categoryId = categoryId,
            categoryIndex = categoryIndex,
            channelId = channelId,
            channelIndex = channelIndex,
            focusedPane = focusedPane,
            epgDate = epgDate
        )
        // 去重：与上次保存相同则跳过
        if (lastSavedState != null && lastSavedState == newState) return
        lastSavedState = newState
        viewModelScope.launch {
            preferencesManager.saveLiveState(categoryId, categoryIndex, channelId, channelIndex, focusedPane, epgDate)
        }
    }

    // ---- 刷新 / 收藏刷新 ----

    /** 刷新指定频道的 EPG */
    fun refreshEpgForChannel(channelId: Long) {
        // Non-positive ids are ignored. Cancelling the previous job means only the most recently
        // requested channel's refresh keeps running.
        if (channelId <= 0) return
        pendingEpgChannelId = channelId
        // 取消上一次未完成的刷新
        epgRefreshJob?.cancel()
        epgRefreshJob = viewModelScope.launch {
            LiveEpgRefreshCoroutine(channelId, this@LiveViewModel).invoke(this)
        }
    }

    /** 刷新列表首位的收藏分类 */
    suspend fun refreshFavoriteCategoryInList() {
        val cats = _categories.value ?: return
        if (cats.isEmpty()) return
        val favChannels = withContext(Dispatchers.IO) {
            liveRepository.getFavoriteChannels()
        }
        val favCategory = LiveCategory(
            id = 0L,
            name = "我的收藏",
            channelsWrapper = ChannelsWrapper(favChannels)
        )
        // Index 0 is always treated as the favorites slot. Whatever sits there is replaced by the
        // rebuilt favorites category, and every other category keeps its position, so category
        // indices held elsewhere stay valid. The list is read again after the fetch and written at
        // once, so channels that a category load stored meanwhile are kept.
        _categories.value = listOf(favCategory) + (_categories.value ?: cats).drop(1)
    }
}
