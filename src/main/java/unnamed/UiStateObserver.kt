package unnamed

import android.content.Context
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.lifecycle.MediatorLiveData
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlin.jvm.internal.Ref

/**
 * The three values are cast according to mode, so values of other types throw ClassCastException.
 */
internal class UiStateObserver(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val mode: Int,
) : (Any?) -> Any? {
    /**
     * The value o must be a DetailLoadingState in mode 0 and an Int in modes other than 0 and 1.
     */
    override fun invoke(o: Any?): Any? { return when (mode) {
        0 -> {
            val pb = first as android.widget.ProgressBar
            @Suppress("UNCHECKED_CAST")
            val onSuccess = second as (() -> Unit)?
            val ctx = third as Context
            // Shows the progress bar while loading, hides it otherwise and reports errors in a toast.
            when (val state = o as DetailLoadingState) {
                DetailLoadingState.Loading -> pb.visibility = View.VISIBLE
                DetailLoadingState.Idle, DetailLoadingState.PasswordRequired -> pb.visibility = View.GONE
                DetailLoadingState.Success -> {
                    pb.visibility = View.GONE
                    // The callback may be null, and the bar is hidden either way.
                    onSuccess?.invoke()
                }
                is DetailLoadingState.Error -> {
                    pb.visibility = View.GONE
                    // The error message is shown even when the bar was already hidden.
                    Toast.makeText(ctx, state.message, Toast.LENGTH_SHORT).show()
                }
            }
            Unit
        }
        1 -> Transformations.e(
            first as (Any?) -> Any?,
            second as Ref.ObjectRef<*>,
            third as MediatorLiveData<*>,
            o,
        )
        else -> (second as VodDetailActivity).onAudioTrackSelected(
            first as List<AudioTrackOption>,
            third as FullscreenControlsBinding,
            o as Int,
        )
    } }
}
