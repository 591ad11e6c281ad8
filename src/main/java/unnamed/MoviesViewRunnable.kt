package unnamed

class MoviesViewRunnable(
    private val fragment: MovieWallFragment,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> fragment.currentMoviesView.setSelection(0)
            1 -> fragment.focusMovies()
            else -> {
                // A failure in scrollToPosition is ignored so the relayout and redraw below still happen.
                runCatching {
                    fragment.currentMoviesView.scrollToPosition(0)
                }
                fragment.currentMoviesView.requestLayout()
                fragment.currentMoviesView.invalidate()
            }
        }
    }

}
