/*
 * Subclasses the live ijk player view for on-demand use: init turns off live-stream options and
 * auto-start after prepare, so callers start playback themselves. While surface gestures are off,
 * dispatchTouchEvent treats a finger-up, at most once per 400 ms of uptime, as a tap that toggles
 * the fullscreen controls through the listener's activity, except on tablets.
 */
package com.obtatro.app.ui.vod

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import com.obtatro.app.ui.live.ObtatroLiveIjkPlayerView
import unnamed.DeviceTypes
import unnamed.VodPlayerListener

/**
 * 点播用 ijk 播放器：继承直播版，关闭直播专用配置，准备完成后不自动播放。
 */
class ObtatroVodIjkPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ObtatroLiveIjkPlayerView(context, attrs) {

    /**
     * Uptime of the last accepted tap; it starts at 0, so the first tap is accepted.
     */
    private var lastTouchTimeForToggle = 0L
    var playerListener: VodPlayerListener? = null

    /**
     * When true, finger-up events skip the toggle here and only reach super.
     */
    var surfaceGesturesEnabled: Boolean = false

    init {
        // 点播不启用直播专用配置
        useLiveStreamOptions = false
        // 点播需要手动控制播放，不在准备完成后自动播放
        autoStartWhenPrepared = false
    }

    @Suppress("ClickableViewAccessibility")
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 未启用表面手势时，抬起手指切换控制栏显示（400ms 内的重复点击忽略）
        if (!surfaceGesturesEnabled && ev.action == MotionEvent.ACTION_UP) {
            val currentTime = SystemClock.uptimeMillis()
            // Example: a tap at 1000 ms is accepted, one at 1300 ms is ignored, and one at 1450 ms
            // is accepted because 1450 - 1000 = 450 is at least 400.
            if (currentTime - lastTouchTimeForToggle >= 400L) {
                lastTouchTimeForToggle = currentTime
                // 全屏状态下，非平板设备切换控制栏显示/隐藏
                playerListener?.let { listener ->
                    val activity = listener.activity
                    if (activity.fullWindows) {
                        val isTablet = DeviceTypes.isTablet(activity)
                        if (!isTablet) {
                            // 非平板设备：切换控制栏显示/隐藏
                            activity.fullscreenControlsBinding?.let {
                                activity.fullscreenToggleControlsVisibility(it)
                            }
                        }
                    }
                }
            }
        }

        // The event is handed on in every case, so the toggle never consumes the touch.
        return super.dispatchTouchEvent(ev)
    }

}
