/*
 * Builds, per mode, something an activity needs: a saved-state view model factory, a fully-drawn
 * report, a reporter wired to that report, or a back-press dispatcher.
 */
package unnamed

import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.SavedStateViewModelFactory

internal class ActivityLambdaFactory(
    private val activity: ComponentActivityLike,
    private val mode: Int,
) : Callback0 {
    override fun invoke(): Any? { return when (mode) {
        0 -> SavedStateViewModelFactory(activity.application, activity, activity.intent?.extras)
        1 -> {
            activity.reportFullyDrawn()
            Unit
        }
        // The nested mode-1 instance is the callback that calls reportFullyDrawn.
        2 -> FullyDrawnReporter(
            activity.reportFullyDrawnExecutor,
            ActivityLambdaFactory(activity, 1),
        )
        else -> {
            val callback = BackPressedDispatcher(BackCallbackFactory(activity, 1))
            // On older SDKs the dispatcher is returned without registering any observer.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // The back invoker observer has to be registered on the main thread.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Handler(Looper.getMainLooper()).post(PendingRunnable(1, activity, callback))
                } else {
                    activity.addObserverForBackInvoker(callback)
                }
            }
            callback
        }
    } }
}
