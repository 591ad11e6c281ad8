package unnamed

import android.view.View
import com.obtatro.app.ui.live.LiveActivity

/**
 * Moves to the next channel across groups, or to the previous one when [invertDirection]
 * is set, and hands the result to [LiveActivity.applyZapResult].
 */
suspend fun LiveActivity.zapNext(invertDirection: Boolean, source: String) {
    val nextChannel = if (!invertDirection) viewModel.nextChannelCrossGroup() else viewModel.previousChannelCrossGroup()
    applyZapResult(nextChannel, source, "next")
}

/**
 * Moves to the previous channel across groups, or to the next one when [invertDirection]
 * is set, and hands the result to [LiveActivity.applyZapResult].
 */
suspend fun LiveActivity.zapPrevious(invertDirection: Boolean, source: String) {
    val prevChannel = if (!invertDirection) viewModel.previousChannelCrossGroup() else viewModel.nextChannelCrossGroup()
    applyZapResult(prevChannel, source, "prev")
}

/**
 * Shows the content of the notice with ID 9 in the notice text view, or hides the view
 * when there is none. Uses the cached notices; without a cache they are only loaded
 * when [isInitial] is set.
 */
suspend fun LiveActivity.refreshNotice(isInitial: Boolean) {
    val targetNoticeId = 9
    // Cached notices win even on the initial call; a later refresh with no cache returns without
    // touching the view.
    val result = noticeRepository.cachedNotices?.let { Result.success(it) } ?: if (isInitial) {
        noticeRepository.getNotices()
    } else {
        return
    }

    // A failed load yields null and is treated like a missing notice, so the view is hidden.
    val noticeText = result.getOrNull()?.find {
        it.id == targetNoticeId
    }?.content.orEmpty()

    if (noticeText.isNotEmpty()) {
        binding.tvNotice.text = noticeText
        binding.tvNotice.visibility = View.VISIBLE
        binding.tvNotice.post(LiveActivityRunnable(this, 17))
    } else {
        binding.tvNotice.text = ""
        binding.tvNotice.visibility = View.GONE
    }
}
