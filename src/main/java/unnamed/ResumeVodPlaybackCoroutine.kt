@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.widget.Toast
import com.obtatro.app.R
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import com.obtatro.app.ui.vod.ObtatroVodIjkPlayerView
import com.obtatro.app.ui.vod.VodDetailActivity
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.BuildersKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class ResumeContinuation(
    val requestSeq: Long,
    val activity: VodDetailActivity,
    val playUrl: String,
    val resetPlayer: Boolean,
    val content: VodContent,
    val recordKey: String,
    continuation: Continuation<Any?>?
) : SuspendLambda(2, continuation), TwoParamFunction {

    var savedPosition: Long = 0L
    var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ResumeContinuation(requestSeq, activity, playUrl, resetPlayer, content, recordKey, completion as Continuation<Any?>)
    }

    override fun invoke(p1: Any?, p2: Any?): Any? {
        return (create(p1 as CoroutineScope, p2 as Continuation<*>) as ResumeContinuation).invokeSuspend(Result.success(UnitValue.INSTANCE))
    }

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val requestSeq = this.requestSeq
        val content = this.content
        val activity = this.activity
        val suspendResult = COROUTINE_SUSPENDED
        val o = result.value
        val label = this.label
        var position: Long

        if (label != 2) {
            val loaded: Any?
            if (label == 0) {
                RuntimeHelpers.throwOnFailure(o)
                val loader = PlaybackPositionLoader(activity, content, recordKey, null, 1)
                this.label = 1
                loaded = BuildersKt.withContext(Dispatchers.IO, loader, this)
                if (loaded === suspendResult) {
                    return suspendResult
                }
            } else if (label == 1) {
                RuntimeHelpers.throwOnFailure(o)
                loaded = o
            } else {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }

            // A negative stored position is clamped to 0, so playback starts from the beginning.
            position = (loaded as Number).toLong()
            if (position < 0L) {
                position = 0L
            }
            // 请求已过期或播放地址已变化时放弃
            if (requestSeq != activity.vodPlayRequestSeq.get() || activity.currentPlayUrl != playUrl) {
                return UnitValue.INSTANCE
            }
            // These fields are set before the player starts, so they already apply during startup.
            activity.suppressFullscreenRestoreOnRemoveDiscontinuity = true
            activity.fullscreenRestorePositionMs = -1L
            val helper = VodPlayerHelper.INSTANCE
            val view: ObtatroVodIjkPlayerView = activity.vodIjk
            VodPlayerHelper.preparePlayer(view, activity)
            // When resetting, the old player is stopped and released under the shared lock. Errors
            // are swallowed so that a broken player cannot prevent the new start.
            if (resetPlayer) {
                val liveView: ObtatroLiveIjkPlayerView = activity.vodIjk
                synchronized(IjkPlayerLock.lock) {
                    try {
                        liveView.player.stopPlayback()
                        liveView.releasePlayer()
                    } catch (e: Throwable) {
                    }
                }
            }
            // The seek has to be set before startPlayback so that playback opens at the saved
            // position.
            activity.vodIjk.setSeekOnStart(position)
            val playerView: ObtatroVodIjkPlayerView = activity.vodIjk
            // The position is kept in a field so it survives the suspension for the toast below.
            this.savedPosition = position
            this.label = 2
            if (helper.startPlayback(activity, playerView, playUrl, content.name, requestSeq, content.id, resetPlayer, this) === suspendResult) {
                return suspendResult
            }
        } else {
            position = this.savedPosition
            RuntimeHelpers.throwOnFailure(o)
        }

        // After startup only the request sequence is checked again, so a newer request skips the
        // toast.
        if (requestSeq != activity.vodPlayRequestSeq.get()) {
            return UnitValue.INSTANCE
        }
        // A resume toast is shown only for positions over 10 seconds (10000 ms). The duration 0 is
        // Toast.LENGTH_SHORT.
        if (position > 10000L) {
            Toast.makeText(activity, activity.getString(R.string.vod_continue_play, activity.formatTimeMs(position)), 0).show()
        }
        return UnitValue.INSTANCE
    }
}
