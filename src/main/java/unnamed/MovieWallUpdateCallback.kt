/*
 * Routes the wall view model's updates to the grid adapter and the loading controller.
 */
package unnamed

import androidx.lifecycle.Observer
import com.obtatro.app.data.model.vod.VodContent

/**
 * The wall's observers of its view model, by [kind]: 0 subcategory pages, 1 loading state,
 * 2 default pages, 3 filtered pages, 4 latest releases, 5 hot, 6 latest updates. A list goes to
 * the grid on screen, and only while it is the one shown (the view model's currentFilterType);
 * null is an update already consumed.
 */
class MovieWallUpdateCallback(private val fragment: MovieWallFragment, private val kind: Int) : Observer<Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        value ?: return
        if (kind == 1) return showState(value as LoadingState)
        // Maps the kind to its filter type; any kind not listed, such as 6, maps to recent.
        val shown = when (kind) { 0 -> "subcategory"; 2 -> "all"; 3 -> "filter"; 4 -> "latest"; 5 -> "hot"; else -> "recent" }
        if (fragment.viewModel.currentFilterType != shown) return
        val adapter = fragment.movieAdapter
        // A VodListUpdate replaces the grid when isRefresh is set and appends otherwise, while a
        // plain list always replaces it. Either way the loading and error views are then hidden.
        if (value is VodListUpdate) {
            if (value.isRefresh) adapter.setItems(value.items) else adapter.appendItems(value.items)
        } else {
            adapter.setItems(value as List<VodContent>)
        }
        fragment.loadingController.showState(loading = false, error = false)
    }

    private fun showState(state: LoadingState) {
        // Idle and Success both hide the loading and error views; Error puts its message in
        // tvError before the error view shows.
        when (state) {
            is LoadingState.Loading -> fragment.loadingController.showState(loading = true, error = false)
            is LoadingState.Error -> {
                fragment.binding.tvError.text = state.message
                fragment.loadingController.showState(loading = false, error = true)
            }
            else -> fragment.loadingController.showState(loading = false, error = false)
        }
    }
}
