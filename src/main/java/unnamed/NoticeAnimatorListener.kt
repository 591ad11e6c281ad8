/*
 * Finishes a notice animation on one of two screens: kind 0 clears a LiveActivity's animator and
 * schedules its hide runnable 20 seconds later, while any other kind clears a VodDetailActivity's
 * animator and launches its hide job in the lifecycle scope.
 */
package unnamed

import android.animation.Animator
import androidx.lifecycle.lifecycleScope
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlinx.coroutines.launch

class NoticeAnimatorListener(
    private val target: Any,
    private val kind: Int
) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        when (kind) {
            // The kind must match the target's class, or this cast throws.
            0 -> (target as LiveActivity).apply {
                liveNoticeAnimator = null
                handler.postDelayed(liveNoticeHideRunnable, 20_000L)
            }
            else -> (target as VodDetailActivity).apply {
                fullscreenNoticeAnimator = null
                fullscreenNoticeHideJob = lifecycleScope.launch(block = hideFullscreenNoticeBlock(this))
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

}
