/*
 * Loads the live category list into the view model as a resumable state machine, where label
 * records which suspending step last ran and the fields keep the values needed after a resume. It
 * reads cached categories, and if the cache is empty it fetches categories from the network and
 * reads the cache again. It then loads favorites on Dispatchers.IO, puts a favorites category
 * first, and optionally drops password-protected categories. Finally it publishes the list and the
 * Success state, then restores the saved live state or, when one exists, opens the first real
 * category.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import com.obtatro.app.data.model.live.ChannelsWrapper
import com.obtatro.app.data.model.live.LiveCategory
import com.obtatro.app.ui.live.LiveViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class LoadCategoriesCoroutine(
    val viewModel: LiveViewModel,
    val hideLockedCategories: Boolean,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), TwoParamFunction {

    var savedCategories: Any? = null
    var savedFavorites: Any? = null
    var savedFavoriteCategory: Any? = null
    var savedAllCategories: Any? = null
    lateinit var visibleCategories: ArrayList<Any?>
    var hadCache = 0
    var label = 0

    /**
     * Each start gets a new instance with label 0, so saved fields never mix between runs.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return LoadCategoriesCoroutine(viewModel, hideLockedCategories, completion as Continuation<Any?>)
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        return (create(scope as CoroutineScope, completion as Continuation<*>) as LoadCategoriesCoroutine).invokeSuspend(Result.success(UnitValue.INSTANCE))
    }

    /**
     * Every resume re-enters here. The when block picks up from the stored label, and each later
     * block is guarded by label or by a flag, so only the steps after the resume point run. A
     * suspending call sets label first and returns COROUTINE_SUSPENDED when it does not finish at
     * once.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspendResult = COROUTINE_SUSPENDED
        val resumeValue = result.value
        val label = this.label
        val viewModel = this.viewModel
        var hadCache = 0
        lateinit var categories: List<Any?>
        lateinit var visible: List<Any?>
        var cached: Any? = null
        var favorites: Any? = null
        var liveState: Any? = null
        var refetch = false
        var reread = false

        when (label) {
            0 -> {
                RuntimeHelpers.throwOnFailure(resumeValue)
                val repository = viewModel.liveRepository
                this.label = 1
                cached = repository.getCachedCategoriesWithChannels(this)
                if (cached === suspendResult) {
                    return suspendResult
                }
            }
            1 -> {
                RuntimeHelpers.throwOnFailure(resumeValue)
                cached = resumeValue
            }
            2 -> {
                // This resumes after the network fetch. Its result is only checked for failure,
                // and all it triggers is the cache re-read.
                hadCache = this.hadCache
                RuntimeHelpers.throwOnFailure(resumeValue)
                refetch = true
            }
            3 -> {
                hadCache = this.hadCache
                RuntimeHelpers.throwOnFailure(resumeValue)
                cached = resumeValue
                reread = true
            }
            4 -> {
                hadCache = this.hadCache
                categories = savedCategories as List<Any?>
                RuntimeHelpers.throwOnFailure(resumeValue)
                favorites = resumeValue
            }
            5 -> {
                visible = visibleCategories
                RuntimeHelpers.throwOnFailure(resumeValue)
                liveState = resumeValue
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }

        // When the first cache read is not empty, the network fetch and re-read are skipped and
        // control goes straight to favorites.
        if (label <= 1) {
            categories = cached as List<Any?>
            val empty = categories.isEmpty()
            hadCache = if (empty) 0 else 1
            // 无缓存时先从网络拉取分类，再重新读取缓存
            if (empty) {
                viewModel.setLoadingState(LoadingState.Loading)
                val repository = viewModel.liveRepository
                savedCategories = null
                this.hadCache = hadCache
                this.label = 2
                if (repository.getLiveCategories_gIAlu_s(false, this) === suspendResult) {
                    return suspendResult
                }
                refetch = true
            }
        }

        if (refetch) {
            val repository = viewModel.liveRepository
            savedCategories = null
            this.hadCache = hadCache
            this.label = 3
            cached = repository.getCachedCategoriesWithChannels(this)
            if (cached === suspendResult) {
                return suspendResult
            }
            reread = true
        }

        if (reread) {
            categories = cached as List<Any?>
        }

        // If the cache is still empty after the fetch and re-read, there is nothing to show: the
        // Error state is set, and no favorites or live state are loaded.
        if (label <= 3) {
            if (categories.isEmpty()) {
                viewModel.setLoadingState(LoadingState.Error("暂无缓存数据，请先登录"))
                return UnitValue.INSTANCE
            }
            val loader = LoadFavoritesAction(viewModel, null, 1)
            // categories is a local variable, so it is kept in savedCategories to survive the
            // suspension at label 4.
            savedCategories = categories
            this.hadCache = hadCache
            this.label = 4
            favorites = BuildersKt.withContext(Dispatchers.IO, loader, this)
            if (favorites === suspendResult) {
                return suspendResult
            }
        }

        if (label <= 4) {
            val list = favorites as List<Any?>
            // 收藏分类固定放在列表首位
            val category = LiveCategory(0L, "我的收藏", null, false, null,
                ChannelsWrapper(list), 28, null)
            val allCategories: ArrayList<Any?> = CollectionUtils.concat(ListUtils.singletonList(category), categories)
            val shown: ArrayList<Any?>
            // Example: a cache of [A, B(locked), C] with hideLockedCategories set gives
            // [favorites, A, C]; without the flag it gives [favorites, A, B, C]. The favorites
            // entry is kept either way.
            if (hideLockedCategories) {
                val head = ListUtils.singletonList(category)
                val unlocked = ArrayList<Any?>()
                for (item in categories) {
                    if (!(item as LiveCategory).hasPassword) {
                        unlocked.add(item)
                    }
                }
                shown = CollectionUtils.concat(head, unlocked)
            } else {
                shown = allCategories
            }
            // The list is published and Success is set before the live state is read, so neither
            // waits on that read.
            viewModel._categories.value = shown
            viewModel.setLoadingState(LoadingState.Success)
            val manager = viewModel.preferencesManager
            savedCategories = null
            savedFavorites = null
            savedFavoriteCategory = null
            savedAllCategories = null
            visibleCategories = shown
            this.hadCache = hadCache
            this.label = 5
            liveState = manager.getLiveState(this)
            if (liveState === suspendResult) {
                return suspendResult
            }
            visible = shown
        }

        // A saved state drives the restore. Otherwise, if any category besides favorites exists,
        // channels are loaded for index 1, the first real category.
        val state = liveState as LiveState?
        if (state != null) {
            viewModel.restoreLiveState(visible, state)
        } else if (visible.size > 1) {
            viewModel.loadChannels(1)
            viewModel._restoreState.value = RestoreState(1, 0, -1L, "channel")
        }
        return UnitValue.INSTANCE
    }
}
