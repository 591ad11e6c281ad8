/*
 * Bundles many unrelated suspend jobs into one callable object: caseIndex picks the branch, and
 * primaryArg and secondaryArg carry that branch's inputs, cast to the types the branch expects.
 * The branches forward to another suspend function, run ForEachSafely over a list, refresh or edit
 * a favorites screen, stop live playback, save a tab, build a network fetch result, drain a
 * channel through a consumer, load a cache and run a VOD search. Any caseIndex outside 0 to 11
 * runs the search. Cases 0, 2, 7, 8 and 9 return what they compute or delegate to, and the rest
 * return Unit or null.
 */
package unnamed

import android.view.View
import android.widget.Toast

import com.obtatro.app.data.model.live.Channel
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.favorite.FavoriteActivity
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.main.MainViewModel
import com.obtatro.app.ui.vod.VodSearchViewModel

import java.util.concurrent.atomic.AtomicInteger

import kotlin.coroutines.cancellation.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

// Runs one of several suspend blocks, chosen by caseIndex; the receiver is used by cases 1 and 7.
class SwitchingSuspendLambda(
    private val primaryArg: Any?,
    private val secondaryArg: Any?,
    private val caseIndex: Int
) : suspend (Any?) -> Any? {

    /**
     * primaryArg is null here, so this only fits cases that never read it, such as 1, 3, 7 and 10.
     */
    constructor(secondaryArg: Any?, caseIndex: Int) : this(null, secondaryArg, caseIndex)

    /**
     * Fixes case 2, which unwraps Data.value before passing it to the action.
     */
    constructor(action: suspend (Any?) -> Any?, value: Data) : this(action, value, 2)

    /**
     * Fixes case 8, which passes the BlockInput to the action unchanged.
     */
    constructor(action: suspend (Any?) -> Any?, input: BlockInput) : this(action, input, 8)

    override suspend fun invoke(receiver: Any?): Any? {
        // Every branch casts the stored arguments, so the constructor arguments must match the
        // types the chosen case expects.
        return when (caseIndex) {
            0 -> {
                val action = primaryArg as suspend (Any?) -> Any?
                val arg = secondaryArg as CoroutineArg
                action.invoke(arg)
            }

            1 -> {
                val list = secondaryArg as List<*>
                val source = receiver as InitializerApi
                ForEachSafely.forEachSafely(list, source)
                Unit
            }

            2 -> {
                val action = primaryArg as suspend (Any?) -> Any?
                val value = (secondaryArg as Data).value
                action.invoke(value)
            }

            3 -> {
                val activity = secondaryArg as FavoriteActivity
                val manager = activity.preferencesManager
                val movies = manager.getFavoriteContents(ContentType.MOVIES)
                val series = manager.getFavoriteContents(ContentType.SERIES)
                // Movies come before series in the combined list.
                val list = movies + series
                // Exactly one of the empty view or the list is shown.
                if (!list.isEmpty()) {
                    activity.binding.emptyView.visibility = View.GONE
                    activity.binding.rvFavorites.visibility = View.VISIBLE
                    activity.favoriteAdapter.submitList(list)
                } else {
                    activity.binding.emptyView.visibility = View.VISIBLE
                    activity.binding.rvFavorites.visibility = View.GONE
                }
                Unit
            }

            4 -> {
                val content = secondaryArg as VodContent
                val activity = primaryArg as FavoriteActivity
                val manager = activity.preferencesManager
                // The content type is mapped to the favorites key type, and the id is stored as a
                // string, so both must match how the favorite was saved.
                val type = ContentTypeMapper.fromType(content.type)
                manager.removeFavorite(type, content.id.toString())
                // Reloading before the toast updates the list and empty view to reflect the
                // removal.
                activity.loadAllFavorites()
                Toast.makeText(activity, "已取消收藏", Toast.LENGTH_SHORT).show()
                Unit
            }

            5 -> {
                val channel = secondaryArg as Channel?
                val activity = primaryArg as LiveActivity
                // With no player created and no current channel there is nothing to stop, so the
                // branch exits early.
                if (!activity.playerCreated && activity.currentChannel == null) return Unit
                try {
                    // Suspends until LiveActivityToastAction finishes on the main dispatcher.
                    withContext(Dispatchers.Main, LiveActivityToastAction(activity, 0))
                    // True only for a non-null channel with a non-empty URL that isValidPlayUrl
                    // accepts, so a null channel gives false.
                    activity.stoppedPlaybackForBackground =
                        channel != null && channel.url.length > 0 && activity.isValidPlayUrl(channel.url)
                } catch (e: CancellationException) {
                    // Cancellation is rethrown so the generic catch below cannot swallow it.
                    throw e
                } catch (e: Exception) {
                    // other failures are ignored
                }
                Unit
            }

            6 -> {
                (primaryArg as MainViewModel).preferencesManager.setLastTab(secondaryArg as String)
                Unit
            }

            7 -> {
                val factory = secondaryArg as RequestFactory
                val holder = receiver as NetworkResponse
                val body = holder.body
                // A missing body goes to CoroutineErrors.fail, and null is returned if that call
                // returns.
                if (body == null) {
                    CoroutineErrors.fail("body == null")
                    return null
                }
                val source = RequestFactory.toImageSource(factory, body)
                // The MIME type comes from the request URL together with the response Content-Type
                // header.
                val mimeType = RequestFactory.mimeTypeOf(factory.url, holder.headers.contentType())
                SourceFetchResult(source, mimeType, DataSource.NETWORK)
            }

            8 -> {
                val action = primaryArg as suspend (Any?) -> Any?
                action.invoke(secondaryArg)
            }

            9 -> {
                Callbacks.handle(primaryArg as Callbacks, secondaryArg as ChannelListState)
            }

            10 -> {
                val holder = secondaryArg as SimpleActor
                // The counter must be positive before any item is taken.
                if ((holder.counter.value as AtomicInteger).get() <= 0) {
                    CoroutineErrors.fail("Check failed.")
                    return null
                }
                // With counter 2 and no other updates, two items are received and consumed before
                // decrementAndGet returns 0; each receive suspends until an item arrives.
                do {
                    holder.scope.ensureActive()
                    val action = holder.consumer
                    val item = holder.channel.receive()
                    action.invoke(item)
                } while ((holder.counter.value as AtomicInteger).decrementAndGet() != 0)
                Unit
            }

            11 -> {
                val callback = secondaryArg as Function0<*>
                try {
                    CacheLoader.load(primaryArg as CacheLoader)
                } finally {
                    // The callback runs whether load succeeds or throws, and any exception still
                    // propagates.
                    callback.invoke()
                }
                Unit
            }

            else -> {
                val vm = primaryArg as VodSearchViewModel
                val keyword = secondaryArg as String
                vm._isLoading.setValue(true)
                // A previous error is cleared before the new search starts.
                vm._errorMessage.setValue(null)
                try {
                    val result = vm.vodRepository.searchContent(keyword, vm.currentCategoryId)
                    vm._searchResults.setValue(result)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    vm._searchResults.setValue(emptyList())
                    // When the exception has no message, the fixed fallback text is shown and the
                    // results are emptied.
                    vm._errorMessage.setValue(e.message ?: "搜索失败，请重试")
                } finally {
                    // Loading is cleared on every path, including cancellation.
                    vm._isLoading.setValue(false)
                }
                Unit
            }
        }
    }
}
