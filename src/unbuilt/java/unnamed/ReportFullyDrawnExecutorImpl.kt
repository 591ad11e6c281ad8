/*
 * Runs a submitted action on the next frame drawn by an activity's decor view, then unhooks
 * itself. execute stores the action and forces a draw, and onDraw runs the action. Once the
 * activity's fully-drawn reporter says reporting is done, or the deadline has passed, onDraw posts
 * run, which removes the draw listener. scheduled and pendingAction are the shared state, and
 * scheduled is cleared when removal is posted.
 */
package unnamed

import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver

class ReportFullyDrawnExecutorImpl(
    val activity: Activity
) : ReportFullyDrawnExecutor, ViewTreeObserver.OnDrawListener, Runnable {

    /**
     * Only the latest action is kept. A second execute before the next draw replaces the first.
     */
    var pendingAction: Runnable? = null
    var scheduled = false
    /**
     * Fixed at construction: after ten seconds the listener removes itself even if no action ever
     * ran.
     */
    val deadline: Long = SystemClock.uptimeMillis() + 10_000

    fun attachTo(view: View) {
        // The flag stops the listener from being registered twice when attachTo is called again.
        if (!scheduled) {
            scheduled = true
            view.viewTreeObserver.addOnDrawListener(this)
        }
    }

    override fun execute(action: Runnable) {
        pendingAction = action
        val decorView = activity.window.decorView

        // While the draw listener is registered, an invalidate forces a draw that runs the pending
        // action; invalidate needs the main thread, so other threads use postInvalidate.
        if (scheduled) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                decorView.invalidate()
            } else {
                decorView.postInvalidate()
            }
        } else {
            // When no listener is registered, the action is posted for the next animation frame,
            // wrapped in DelayedAction2.
            decorView.postOnAnimation(DelayedAction2(2, this))
        }
    }

    /**
     * The listener stays registered until fully drawn is reported or the deadline passes.
     */
    override fun onDraw() {
        val action = pendingAction
        if (action != null) {
            action.run()
            pendingAction = null

            val fullyDrawnReporter = activity.fullyDrawnReporter
            // The flag is read under the reporter's own lock.
            val isFullyDrawnReported = synchronized(fullyDrawnReporter.lock) {
                fullyDrawnReporter.reportedFullyDrawn
            }

            if (isFullyDrawnReported) {
                scheduled = false
                // Removal is posted because a draw listener cannot be removed while onDraw is
                // being dispatched.
                activity.window.decorView.post(this)
            }
        } else if (SystemClock.uptimeMillis() > deadline) {
            scheduled = false
            activity.window.decorView.post(this)
        }
    }

    override fun run() {
        activity.window.decorView.viewTreeObserver.removeOnDrawListener(this)
    }
}
