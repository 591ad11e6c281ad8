/*
 * Tracks the request tied to one view and reacts when the view enters or leaves a window. relaunch
 * cancels the previous job and starts a new one on the main dispatcher. Attaching enqueues the
 * bound request through its loader, and detaching cancels the bound job and removes its observers
 * from the lifecycle.
 */
package unnamed

import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class ViewTargetRequestManager : View.OnAttachStateChangeListener {
    var target: ViewTargetDisposable? = null
    var job: Job? = null
    var lifecycleBinding: ViewTargetRequestDelegate? = null
    var attached = false

    /**
     * Synchronized so concurrent calls cannot leave two jobs running.
     */
    @Synchronized
    fun relaunch() {
        job?.cancel()
        // Dispatchers.Main.immediate runs the block at once when already on the main thread.
        job = GlobalScope.launch(
            Dispatchers.Main.immediate,
            block = LaunchBlock(this, null, 2)
        )
        target = null
    }

    override fun onViewAttachedToWindow(view: View) {
        // Without a binding, attaching neither sets the flag nor enqueues the request.
        val binding = lifecycleBinding ?: return
        attached = true
        binding.loader.enqueue(binding.request)
    }

    override fun onViewDetachedFromWindow(view: View) {
        // Without a binding this does nothing, and attached is not changed on detach either way.
        lifecycleBinding?.let { binding ->
            val lifecycle = binding.lifecycle
            binding.job.cancel()
            val observer = binding.targetObserver
            // The target observer is removed only when both it and a lifecycle exist.
            if (observer != null && lifecycle != null) {
                lifecycle.removeObserver(observer)
            }
            lifecycle?.removeObserver(binding)
        }
    }
}
