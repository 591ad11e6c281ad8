/*
 * Runs one of three behaviours chosen by mode, casting its three captured values to the types that
 * mode needs. Mode 0 reflects a detail loading state on a progress bar, mode 1 forwards everything
 * to Transformations.e, and other modes pass the received index to the activity's audio track
 * handler. Captured values that don't match the mode fail with a ClassCastException only when
 * invoked.
 */
package unnamed

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.MediatorLiveData
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlin.jvm.internal.Ref

internal class UiStateObserver(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val mode: Int,
) : (Any?) -> Any? {
    /**
     * The value must be a DetailLoadingState in mode 0 and an Int in modes other than 0 and 1.
     */
    override fun invoke(value: Any?): Any? { return when (mode) {
        0 -> {
            val progressBar = first as ProgressBar
            @Suppress("UNCHECKED_CAST")
            val onSuccess = second as (() -> Unit)?
            val context = third as Context
            // Shows the progress bar while loading, hides it otherwise and reports errors in a toast.
            when (val state = value as DetailLoadingState) {
                DetailLoadingState.Loading -> progressBar.visibility = View.VISIBLE
                // A password prompt only hides the bar here; nothing else reacts to it.
                DetailLoadingState.Idle, DetailLoadingState.PasswordRequired -> progressBar.visibility = View.GONE
                DetailLoadingState.Success -> {
                    progressBar.visibility = View.GONE
                    // A null callback is skipped, so success then only hides the bar.
                    onSuccess?.invoke()
                }
                is DetailLoadingState.Error -> {
                    progressBar.visibility = View.GONE
                    Toast.makeText(context, state.message, Toast.LENGTH_SHORT).show()
                }
            }
            // Mode 0 always yields Unit.
            Unit
        }
        1 -> Transformations.e(
            first as (Any?) -> Any?,
            second as Ref.ObjectRef<*>,
            third as MediatorLiveData<*>,
            value,
        )
        else -> (second as VodDetailActivity).onAudioTrackSelected(
            first as List<AudioTrackOption>,
            third as FullscreenControlsBinding,
            value as Int,
        )
    } }
}
