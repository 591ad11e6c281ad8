/*
 * Runs a live screen action posted for later; only kind 17 does anything, and any other kind is a
 * no-op.
 */
package unnamed

import android.animation.ObjectAnimator
import com.obtatro.app.ui.live.LiveActivity

/** A posted action of the live screen, chosen by [kind]: 17 slides the notice in. */
class LiveActivityRunnable(private val activity: LiveActivity, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            17 -> {
                val view = activity.binding.tvNotice
                // The notice crosses the whole root width from the right edge in 20 seconds; it
                // hides 20 seconds after it stops (NoticeAnimatorListener kind 0).
                val width = view.rootView.width.toFloat()
                // Placed off the right edge before the animator starts, so the first frame never
                // shows the notice at its resting spot; the activity then keeps the running
                // animator.
                view.translationX = width
                val anim = ObjectAnimator.ofFloat(view, "translationX", width, 0f)
                anim.duration = 20_000L
                anim.addListener(NoticeAnimatorListener(activity, 0))
                anim.start()
                activity.liveNoticeAnimator = anim
            }
        }
    }
}
