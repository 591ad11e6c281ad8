/*
 * Runs one deferred action chosen by the integer type, casting first and second to whatever that
 * action expects, so a wrong pairing fails with ClassCastException only when run. Types 0 and 11
 * run a task and then release a holder. Type 6 retries HLS preparation at most once while the
 * video size is still unknown, working under PlayerLock.lock. The other types forward to activity,
 * fragment, queue and coroutine helpers, and any unlisted type slides a TextView notice in.
 */
package unnamed

import android.animation.ObjectAnimator
import android.graphics.Typeface
import android.util.Log
import android.widget.TextView
import androidx.fragment.app.strictmode.Violation
import com.obtatro.app.ui.live.LiveActivity
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlinx.coroutines.CancellableContinuation
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/** Runs one of several deferred actions, selected by [type], on [first] and [second]. */
class PendingRunnable(val type: Int, val first: Any, val second: Any) : Runnable {
    /**
     * Stores releasable as first and task as second, the order that type 11 reads, which is the
     * reverse of this constructor's parameter order.
     */
    constructor(task: Runnable, releasable: Releasable) : this(11, releasable, task)

    override fun run() {
        val target = first
        val argument = second
        when (type) {
            1 -> ComponentActivityLike.`_access$addObserverForBackInvoker`(
                target as ComponentActivityLike,
                argument as BackPressedDispatcher
            )

            0 -> {
                val releasable = target as Releasable
                val runnable = argument as Runnable
                // The finally block releases the holder whether the task returns or throws, and
                // any exception still propagates out of run.
                try {
                    runnable.run()
                } finally {
                    releasable.release()
                }
            }

            2 -> (target as FragmentListener).onFragmentInfo(argument as FragmentInfo)
            3 -> DispatchQueue.a(
                target as DispatchQueue,
                argument as Runnable
            )
            11 -> {
                val releasable = target as Releasable
                val runnable = argument as Runnable
                try {
                    runnable.run()
                } finally {
                    releasable.release()
                }
            }


            4 -> {
                val fragmentName = target as String
                val violation = argument as Violation
                // Logs the fragment name with the violation, then rethrows it, so this runnable
                // always ends by throwing on the thread that executes it.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $fragmentName", violation)
                throw violation
            }

            5 -> HandlerContext.e(
                target as CancellableContinuation<*>,
                argument as HandlerContext
            )

            6 -> {
                val controller = target as IjkPlayerController
                val player = argument as IjkMediaPlayer
                // Cleared before taking the lock, so every early return below still leaves no
                // pending task recorded on the controller.
                controller.pendingTask = null
                synchronized(PlayerLock.lock) {
                    // Only retry if the player that scheduled this is still the current one.
                    val current = controller.player
                    if (current == null || current !== player) return
                    val retryUrl = controller.sourceUrl
                    // Without a source URL there is nothing to reload, so the retry ends without
                    // calling onPrepared.
                    if (retryUrl == null) {
                        return
                    } else {
                        val seq = controller.sequence
                        val isSoftwareDecode =
                            !DecodeConfig.isHardwareEnabled(controller.context)
                        val unknownAfter = VideoSizeChecker.isVideoSizeUnknown(
                            current, isSoftwareDecode
                        )
                        // If the size became known while waiting, the retry is dropped and
                        // preparation completes through onPrepared.
                        if (!unknownAfter) {
                            DebugLogger.logEvent(
                                controller.context,
                                "probe_retry_skip",
                                "seq=$seq recovered_before_retry"
                            )
                            controller.onPrepared()
                            return
                        } else {
                            val currentTier = controller.probeTier
                            // probeTier caps retries: from 0, one retry sets it to 1, and the next
                            // run of this branch gives up but still calls onPrepared so
                            // preparation completes.
                            if (currentTier >= 1) {
                                DebugLogger.logEvent(
                                    controller.context,
                                    "probe_retry_giveup",
                                    "seq=$seq tier=$currentTier"
                                )
                                controller.onPrepared()
                                return
                            } else {
                                val tier = currentTier + 1
                                controller.probeTier = tier
                                // For tier 1 this reads bufferSizes[1]; coerceIn clamps the index
                                // to 0 or 1, so a negative stored tier would read bufferSizes[0].
                                val bufferSize =
                                    VideoSizeChecker.bufferSizes[tier.coerceIn(0, 1)]
                                DebugLogger.logEvent(
                                    controller.context,
                                    "probe_retry",
                                    "seq=$seq tier=$tier probesize=$bufferSize"
                                )
                                // Restarts preparation with the same sequence number and live
                                // options, so the new attempt belongs to the same request.
                                controller.prepareHls(seq, retryUrl, controller.liveOptions)
                                return
                            }
                        }
                    }
                }
            }

            7 -> LiveActivity.handleCallback(
                target as LiveActivity,
                argument as () -> Any?
            )

            8 -> LiveActivity.handleText(
                target as LiveActivity, argument as String
            )

            9 -> LiveActivity.handleList(
                target as LiveActivity,
                argument as List<*>
            )

            10 -> (target as TypefaceApplier).applyTypeface(
                argument as Typeface
            )
            12 -> {
                // Keep the selected filter within range and scroll to it.
                val fragment = target as VodCategoryFragment
                val categoryBinding = argument as LayoutHolder
                val itemCount = fragment.filterAdapter.itemCount
                // With no filter items nothing is selected or scrolled, since coerceIn(0, -1)
                // would throw.
                if (itemCount > 0) {
                    // For example, 5 items with selectedIndex 7 gives 4, and selectedIndex -1
                    // gives 0.
                    val idx = fragment.filterAdapter.selectedIndex.coerceIn(0, itemCount - 1)
                    fragment.filterAdapter.setSelectedIndex(idx)
                    categoryBinding.categoryList.scrollToPosition(idx)
                }
            }
            13 -> {
                val activity = target as VodDetailActivity
                val controlsBinding = argument as FullscreenControlsBinding
                activity.fullscreenHideGestureHint(controlsBinding)
            }
            else -> {
                // Reached for every type not matched above, so any other value, such as 14, also
                // expects a TextView and a VodDetailActivity.
                val view = target as TextView
                val activity = argument as VodDetailActivity

                // Slide the notice in from the right edge of the root view.
                val width = view.rootView.width.toFloat()
                // Setting translationX before start keeps the view just past the right edge until
                // the 20-second slide to its laid-out position begins.
                view.translationX = width
                val anim = ObjectAnimator.ofFloat(view, "translationX",
                    width, 0f
                )
                anim.duration = 20_000L
                anim.addListener(
                    NoticeAnimatorListener(
                        activity,
                        1
                    )
                )
                anim.start()
                // Stored on the activity so the running animation stays reachable from it after
                // this runnable returns.
                activity.fullscreenNoticeAnimator = anim
            }
        }
    }
}
