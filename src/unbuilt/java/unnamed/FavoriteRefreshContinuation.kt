/*
 * Keeps savedList, result and label for LiveViewModel.refreshFavoriteCategoryInList between
 * suspensions. On resume it stores the result, sets label's sign bit and calls that method again
 * with itself.
 */
package unnamed

import com.obtatro.app.ui.live.LiveViewModel
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state for [LiveViewModel.refreshFavoriteCategoryInList].
 */
internal class FavoriteRefreshContinuation(
    private val viewModel: LiveViewModel,
    completion: Continuation<Any?>?,
) : ContinuationImpl(completion) {
    var savedList: List<*>? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(initialData: Result<Any?>): Any? {
        result = initialData
        label = label or Int.MIN_VALUE
        return viewModel.refreshFavoriteCategoryInList(this)
    }
}
