/*
 * Calls previousChannelCrossGroup on the given view model and returns its result unchanged.
 */
package unnamed

import com.obtatro.app.ui.live.LiveViewModel

/**
 * Resumes [LiveViewModel.previousChannelCrossGroup].
 */
internal suspend fun previousChannelContinuation(viewModel: LiveViewModel): Any? {
    return viewModel.previousChannelCrossGroup()
}
