/*
 * Shows the details of one video-on-demand item and plays a preview of it in a small box on the
 * page, which can grow to fill the screen with its own control bar. A launch intent carries either
 * the full content or only an id. applyLaunchIntent hands it to the view model, whose content
 * observer calls displayContent, and that starts a playback coroutine. startPreviewPlay stamps
 * each play request with a rising sequence number before the resume coroutine runs.
 * toggleFullPreview swaps the poster container's layout params and calls bindFullscreenControls or
 * unbindFullscreenControls, which own the timers, listeners and adapters of the bar.
 * Remote-control keys go through dispatchKeyEvent and onKeyDown. The position is saved on pause,
 * on release, on an episode switch and from a 5 s loop.
 */
package com.obtatro.app.ui.vod

import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextPaint
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings

import com.obtatro.app.R
import com.obtatro.app.data.model.vod.Episode
import com.obtatro.app.data.model.vod.VodContent
import com.obtatro.app.data.repository.NoticeRepository
import com.owen.tvrecyclerview.widget.TvRecyclerView
import com.owen.tvrecyclerview.widget.V7GridLayoutManager
import com.owen.tvrecyclerview.widget.V7LinearLayoutManager

import dagger.hilt.android.AndroidEntryPoint

import java.util.concurrent.atomic.AtomicLong

import javax.inject.Inject

import kotlin.math.abs

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import unnamed.AudioTrackOption
import unnamed.BaseActivity
import unnamed.CacheDao
import unnamed.ClickFeedback
import unnamed.DecodeConfig
import unnamed.DetailLoadingState
import unnamed.DeviceTypes
import unnamed.DialogKeyListener
import unnamed.DimenUtils
import unnamed.EpisodeAdapter
import unnamed.EpisodeSelectorLayout
import unnamed.FullscreenControlAdapter
import unnamed.FullscreenControlId
import unnamed.FullscreenControlItem
import unnamed.FullscreenControlItemListener
import unnamed.FullscreenControlsBinding
import unnamed.FullscreenFocusListener
import unnamed.FullscreenSeekBarListener
import unnamed.IjkPlayerHelper
import unnamed.MarkWatchedCoroutine
import unnamed.PlayerLock
import unnamed.ResumeVodPlaybackCoroutine
import unnamed.SubtitleTrackOption
import unnamed.SwitchedSupplier
import unnamed.TaggedDelegate
import unnamed.TrackController
import unnamed.TrackOptionAdapter
import unnamed.TrackOptionParser
import unnamed.TvItemListener
import unnamed.UiStateObserver
import unnamed.VodDetailBinding
import unnamed.VodDetailTickRunnable
import unnamed.VodDetailToastAction
import unnamed.VodPlaybackCoroutine
import unnamed.VodPlayerListener
import unnamed.VodProgressSaver
import unnamed.loadNoticeBanner

@AndroidEntryPoint
class VodDetailActivity : BaseActivity() {

    /**
     * prepareForNewContentSwitch resets this to null whenever a new intent brings a different
     * content id, so a key from the previous content never carries over.
     */
    var autoPreviewStartKeyInFlight: String? = null

    /**
     * Assigned once in onCreate from views looked up by id. releasePreviewPlayer and
     * unbindFullscreenControls still test ::binding.isInitialized before touching it, because
     * onDestroy calls them.
     */
    lateinit var binding: VodDetailBinding

    @Inject
    lateinit var cacheDao: CacheDao

    /**
     * Set straight from the launch intent, or later by the view model's content observer. It is
     * null while a content loads by id, and during that time the play, episode and fullscreen
     * actions return early.
     */
    private var currentContent: VodContent? = null
    /**
     * The episode number as text, parsed with toIntOrNull for prev/next; titles and the control
     * list treat null as "1". releasePreviewPlayer sets it back to null.
     */
    private var currentPlayEpisodeNumber: String? = null
    /**
     * startPreviewPlay compares against this to skip a request for the URL that is already loaded.
     * releasePreviewPlayer clears it together with the episode number.
     */
    var currentPlayUrl: String? = null

    /**
     * Non-null while the episode selector is showing. showEpisodeSelectorDialog uses it as a
     * toggle, and onKeyDown lets DPAD_UP pass while it is set.
     */
    private var episodeDialog: Dialog? = null

    // 全屏/小窗状态管理
    var fullWindows = false

    /**
     * The adapter of the audio menu currently showing; onKeyDown reads its item count to pick the
     * menu's last row.
     */
    private var fullscreenAudioAdapter: TrackOptionAdapter? = null
    private var fullscreenAudioManager: AudioManager? = null
    private var fullscreenControlAdapter: FullscreenControlAdapter? = null
    var fullscreenControlsBinding: FullscreenControlsBinding? = null
    /**
     * The pending 8 s auto-hide of the control bar, posted on detailRoot. Each reset removes the
     * previous one first, so at most one is queued.
     */
    private var fullscreenControlsHideRunnable: Runnable? = null
    private var fullscreenCurrentAudioName: String? = null
    private var fullscreenCurrentSubtitleName: String? = null
    /**
     * Registered on the controls' view tree only on TV devices, and removed again in
     * unbindFullscreenControls.
     */
    private var fullscreenFocusChangeListener: ViewTreeObserver.OnGlobalFocusChangeListener? = null
    /**
     * The handler and runnable of the 1.5 s gesture-hint hide. Each new hint replaces both, after
     * removing the old runnable from the old handler.
     */
    private var fullscreenGestureHideHandler: Handler? = null
    private var fullscreenGestureHideRunnable: Runnable? = null
    /**
     * The pending 3 s hide of the lock icon. It clears itself once it has run and is cancelled
     * when the lock is engaged.
     */
    private var fullscreenLockHideRunnable: Runnable? = null
    /**
     * While true, the bar stays hidden and the auto-hide leaves the lock icon on screen.
     * unbindFullscreenControls resets it, so each fullscreen session starts unlocked.
     */
    private var fullscreenLocked = false
    var fullscreenNoticeAnimator: ObjectAnimator? = null
    var fullscreenNoticeHideJob: Job? = null
    private var fullscreenSubtitleAdapter: TrackOptionAdapter? = null
    private var fullscreenTimeRunnable: Runnable? = null
    /**
     * While true, a time refresh without an explicit position is skipped, so the periodic tick
     * does not move the bar under the user's finger. Unbinding clears it.
     */
    var fullscreenUserSeeking = false

    @Inject
    lateinit var noticeRepository: NoticeRepository

    /**
     * The small-window layout of the poster container. It is captured on the first
     * toggleFullPreview and applied again whenever the player leaves fullscreen.
     */
    private var smallWindowParams: FrameLayout.LayoutParams? = null
    /**
     * prepareForNewContentSwitch sets this back to false along with the other per-content
     * fullscreen state.
     */
    var suppressFullscreenRestoreOnRemoveDiscontinuity = false
    /**
     * True from ensureVodIjkPlayer until releasePreviewPlayer. Most player calls, the fullscreen
     * toggle and bindFullscreenControls do nothing while it is false.
     */
    var vodIjkReady = false
    private var vodProgressSaveRunnable: Runnable? = null
    /**
     * Rebuilt from the live player on every refreshVodTracksFromIjk. Subtitle and audio choices
     * are applied through it.
     */
    private var vodTrackController: TrackController? = null

    private val viewModel: VodDetailViewModel by viewModels()

    // 每次发起播放递增的请求序号，以及当前生效的序号
    val vodPlayRequestSeq = AtomicLong(0L)
    /**
     * Holds the number of the latest startPreviewPlay call, or -1 before any. Example: two quick
     * calls take 1 and then 2, so 2 stays active and the coroutine started with 1 carries a number
     * that no longer matches.
     */
    var vodActivePrepareSeq: Long = -1L

    /**
     * Both handlers run on the main looper. One drives the fullscreen clock tick and the other the
     * 5 s progress save; onDestroy drops all of their callbacks.
     */
    val fullscreenTimeHandler = Handler(Looper.getMainLooper())
    val vodProgressSaveHandler = Handler(Looper.getMainLooper())

    /**
     * Filled by refreshVodTracksFromIjk from the player's track info. Empty lists disable the
     * subtitle and audio buttons and make their menus show a toast.
     */
    private var vodSubtitleTrackOptions: List<SubtitleTrackOption> = emptyList()
    private var vodAudioTrackOptions: List<AudioTrackOption> = emptyList()

    // 进入全屏时要恢复的播放位置，-1 表示不恢复
    var fullscreenRestorePositionMs: Long = -1L

    // The saved position the prepared preview seeks to when it starts; -1 when there is none.
    var vodResumePositionMs: Long = -1L

    // 全屏控制条可见性
    var fullscreenControlsVisible = true

    /**
     * Created on first use. It holds the playback speed index and the saved screen brightness.
     */
    val fullscreenPlayerPrefs: SharedPreferences by lazy {
        getSharedPreferences("player_settings", MODE_PRIVATE)
    }

    /**
     * Speeds are chosen by a stored index. The default 2 is 1.0x, and every read clamps the index
     * to 0..8 before use.
     */
    val PLAYBACK_SPEEDS = floatArrayOf(0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f, 2.5f, 3.0f)
    val PREF_PLAYBACK_SPEED_INDEX = "playback_speed_index"

    /**
     * These hold the options the open menu was built from. The centre-key path in onKeyDown
     * indexes these, not the live vod lists, so a row always maps to the option it shows.
     */
    private var fullscreenSubtitleTracks: List<SubtitleTrackOption> = emptyList()
    private var fullscreenAudioTracks: List<AudioTrackOption> = emptyList()

    companion object {
        private const val FULLSCREEN_NOTICE_REPEAT_INTERVAL_MS = 300000L
        private const val VOD_NOTICE_DURATION_MS = 20000L
        private const val VOD_NOTICE_PROMO_URL = "https://promo.example"

        /** Opens the detail page of [content] (extra `content`); nothing is fetched before it shows. */
        @JvmStatic
        fun start(context: Context, content: VodContent) {
            context.startActivity(Intent(context, VodDetailActivity::class.java).putExtra("content", content))
        }

        /** Opens the detail page of a content by id (extra `content_id`); the details come from the server. */
        @JvmStatic
        fun start(context: Context, contentId: Long) {
            context.startActivity(Intent(context, VodDetailActivity::class.java).putExtra("content_id", contentId))
        }
    }

    /**
     * Reads the content object first (using the typed getSerializableExtra on API 33 and later),
     * then the id. It returns false only when neither exists, where a content_id of 0 counts as
     * missing. Example: a new intent with only content_id=42 while 42 is shown returns true and
     * changes nothing. With id 43 it tears down the current playback and then asks the view model
     * to load 43.
     */
    private fun applyLaunchIntent(intent: Intent, fromNewIntent: Boolean): Boolean {
        val content = if (Build.VERSION.SDK_INT >= 33) {
            intent.getSerializableExtra("content", VodContent::class.java)
        } else {
            intent.getSerializableExtra("content") as? VodContent
        }
        val contentIdExtra = intent.getLongExtra("content_id", 0L)
        // The content object's own id wins over the content_id extra when both are present.
        val contentId = content?.id ?: contentIdExtra.takeIf { it != 0L } ?: return false
        if (fromNewIntent && currentContent?.id == contentId && content == null) {
            return true
        }
        if (fromNewIntent && currentContent?.id != contentId) {
            prepareForNewContentSwitch()
        }
        // When the intent carries a content object with the same id, it is applied again through
        // setContent without the teardown above.
        if (content != null) {
            currentContent = content
            viewModel.setContent(content)
        } else {
            currentContent = null
            viewModel.loadContent(contentIdExtra)
        }
        // Puts D-pad focus on the play button so a remote can start playback right away.
        binding.btnFullscreen.requestFocus()
        return true
    }

    /**
     * Fills the fullscreen bar once the player is ready, and returns at once if it is not. It
     * builds the button list, starts the clock tick, applies the stored speed, handles focus and
     * the lock for the device type, and seeks to the position captured on entry. It then reads the
     * tracks, restores the brightness and loads the notice. It must be undone with
     * unbindFullscreenControls before it runs again. Each call posts a new tick runnable and, on
     * TV, adds a focus listener, and only unbinding removes them.
     */
    fun bindFullscreenControls() {
        if (!vodIjkReady) return
        val fc = binding.fullscreenPlayerControls
        fullscreenControlsBinding = fc

        // 设置标题
        val name = currentContent?.name ?: ""
        // Example: name "X" with episode "3" gives "X - 第3集". Episode "1", or none, shows the name
        // alone.
        val episodeNumber = currentPlayEpisodeNumber ?: "1"
        fc.fullscreenTvTitle.text = if (episodeNumber != "1") "$name - 第${episodeNumber}集" else name

        fullscreenAudioManager = getSystemService(AudioManager::class.java)
        // On touch devices the option lists cannot take focus, so the first tap on a row acts as a
        // click instead of only moving focus.
        if (!DeviceTypes.isTv(this)) {
            fc.fullscreenRvSubtitleOptions.isFocusable = false
            fc.fullscreenRvSubtitleOptions.isFocusableInTouchMode = false
            fc.fullscreenRvAudioOptions.isFocusable = false
            fc.fullscreenRvAudioOptions.isFocusableInTouchMode = false
        }
        fc.fullscreenProgressBar.setOnSeekBarChangeListener(FullscreenSeekBarListener(this, fc))
        // The tick is posted at once. Its handle is kept so that unbindFullscreenControls can
        // remove it.
        val timeRunnable = VodDetailTickRunnable(this, 0)
        fullscreenTimeRunnable = timeRunnable
        fullscreenTimeHandler.post(timeRunnable)

        // The stored index is clamped before lookup. Example: a stored 12 becomes 8, which is
        // 3.0x.
        val speedIdx = fullscreenPlayerPrefs.getInt(PREF_PLAYBACK_SPEED_INDEX, 2).coerceIn(0, PLAYBACK_SPEEDS.size - 1)
        vodIjk.setPlaybackSpeed(PLAYBACK_SPEEDS[speedIdx])

        // True for any non-empty episode list flagged by hasEpisodes, even one with a single
        // entry. It decides whether prev/next buttons are added at all.
        val hasMultipleEpisodes = currentContent?.hasEpisodes == true && !currentContent?.episodes.isNullOrEmpty()
        val adapter = FullscreenControlAdapter(
            this,
            buildFullscreenControlList(hasMultipleEpisodes),
            IjkPlayerHelper.isPlaying(vodIjk)
        )
        val controlList = fc.fullscreenRvControlButtons
        controlList.layoutManager = V7LinearLayoutManager().apply { orientation = RecyclerView.HORIZONTAL }
        controlList.adapter = adapter
        controlList.setOnItemListener(FullscreenControlItemListener(this, fc, adapter))
        fullscreenControlAdapter = adapter
        fullscreenUpdateSpeedButton(fc)
        if (hasMultipleEpisodes) {
            fullscreenUpdatePrevNextEpisodeButtons(fc)
        }
        // fullWindows is already flipped by toggleFullPreview before this runs, so surface
        // gestures turn on here on non-TV devices.
        syncVodSurfaceGestures()

        // 控件显隐
        fullscreenControlsVisible = true
        fc.fullscreenControlsLayout.visibility = View.VISIBLE
        fc.fullscreenTopControls.visibility = View.VISIBLE
        fullscreenResetControlsHideTimer(fc)
        if (DeviceTypes.isTv(this)) {
            fc.fullscreenLockView.visibility = View.GONE
        } else {
            fc.fullscreenLockView.visibility = View.VISIBLE
            fullscreenUpdateLockIcon(fc)
            fullscreenShowLockViewDelayed(fc)
            // Locking cancels both hide timers, hides the bars and any open menu, and leaves only
            // the lock icon. Unlocking shows the bars again and restarts the 8 s and 3 s timers.
            fc.fullscreenLockView.setOnClickListener {
                ClickFeedback.perform(fc.fullscreenLockView)
                fullscreenLocked = !fullscreenLocked
                fullscreenUpdateLockIcon(fc)
                if (fullscreenLocked) {
                    // 锁定：隐藏所有控件，只保留锁按钮
                    fullscreenLockHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
                    fullscreenLockHideRunnable = null
                    fc.fullscreenControlsLayout.visibility = View.GONE
                    fc.fullscreenTopControls.visibility = View.GONE
                    fullscreenControlsVisible = false
                    fullscreenControlsHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
                    fullscreenControlsHideRunnable = null
                    if (fc.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                        fullscreenHideSubtitleMenu(fc, false)
                    }
                    if (fc.fullscreenAudioMenu.visibility == View.VISIBLE) {
                        fullscreenHideAudioMenu(fc, false)
                    }
                    fc.fullscreenLockView.visibility = View.VISIBLE
                } else {
                    fullscreenControlsVisible = true
                    fc.fullscreenControlsLayout.visibility = View.VISIBLE
                    fc.fullscreenTopControls.visibility = View.VISIBLE
                    fullscreenResetControlsHideTimer(fc)
                    fullscreenShowLockViewDelayed(fc)
                }
            }
        }
        // On TV, DOWN from the seek bar lands on the button row, and play/pause is preselected.
        // The fallback 1 is play/pause's place in buildFullscreenControlList, after REWIND.
        if (DeviceTypes.isTv(this)) {
            fc.fullscreenProgressBar.nextFocusDownId = controlList.id
            controlList.setSelection(fullscreenControlAdapter?.indexOfPlayPause() ?: 1)
            val focusListener = FullscreenFocusListener(this)
            fullscreenFocusChangeListener = focusListener
            fc.root.viewTreeObserver.addOnGlobalFocusChangeListener(focusListener)
        }

        // The value captured by toggleFullPreview on entry is used once and reset to -1, so a
        // later rebind for the next episode does not seek back to it.
        val restorePos = fullscreenRestorePositionMs
        if (restorePos >= 0L) {
            fullscreenRestorePositionMs = -1L
            IjkPlayerHelper.seekTo(vodIjk, restorePos)
            fullscreenUpdateTimeDisplay(fc, restorePos)
        }
        fullscreenUpdatePlayPauseButton(fc)

        // 首次检测音轨/字幕
        refreshVodTracksFromIjk()

        // 恢复上次保存的亮度
        val savedBrightness = fullscreenPlayerPrefs.getFloat("saved_brightness", -1.0f)
        // The default -1 means nothing was saved. Saved values are clamped to 0..1, and any
        // failure to apply them is ignored.
        if (savedBrightness >= 0.0f) {
            try {
                val attributes = window.attributes
                attributes.screenBrightness = savedBrightness.coerceIn(0.0f, 1.0f)
                window.attributes = attributes
            } catch (_: Throwable) {
            }
        }
        // The notice accepts clicks everywhere, but takes focus in touch mode only on TV, where
        // the remote needs to reach it.
        val notice = fc.fullscreenMarqueeNotice
        notice.isClickable = true
        notice.isFocusable = true
        notice.isFocusableInTouchMode = DeviceTypes.isTv(this)
        notice.setOnClickListener { openVodNoticePromoUrl() }

        // 加载公告：无缓存时允许联网
        loadFullscreenNotice(noticeRepository.cachedNotices == null)
    }

    /**
     * Buttons come in a fixed order: REWIND, PLAY_PAUSE, FORWARD and SPEED, then PREV_EPISODE and
     * NEXT_EPISODE only when there are episodes, then SUBTITLE and AUDIO. The track buttons start
     * disabled until fullscreenUpdateTrackButtonsState sees options. Example: current "3" with
     * highest episode 5 enables both prev and next, while current "5" disables next. The limit is
     * the largest episode number, not the list size.
     */
    private fun buildFullscreenControlList(hasMultipleEpisodes: Boolean): List<FullscreenControlItem> {
        val speedIdx = fullscreenPlayerPrefs.getInt(PREF_PLAYBACK_SPEED_INDEX, 2).coerceIn(0, PLAYBACK_SPEEDS.size - 1)
        // Example: index 3 is 1.25, and "%.1f" rounds half up to give "x1.3". String.format here
        // uses the default locale.
        val speedLabel = "x" + String.format("%.1f", PLAYBACK_SPEEDS[speedIdx])
        val episodes = currentContent?.episodes ?: emptyList()
        val currentNum = currentPlayEpisodeNumber?.toIntOrNull() ?: 1
        val maxEpisode = episodes.maxOfOrNull { it.episodeNumber } ?: 1
        val canPrev = hasMultipleEpisodes && currentNum > 1
        val canNext = hasMultipleEpisodes && currentNum < maxEpisode
        val list = arrayListOf(
            FullscreenControlItem(FullscreenControlId.REWIND, R.drawable.ic_skip_previous, "", true),
            FullscreenControlItem(FullscreenControlId.PLAY_PAUSE, R.drawable.ic_play_circle, "", true),
            FullscreenControlItem(FullscreenControlId.FORWARD, R.drawable.ic_skip_next, "", true),
            FullscreenControlItem(FullscreenControlId.SPEED, 0, speedLabel, true)
        )
        if (hasMultipleEpisodes) {
            list.add(FullscreenControlItem(FullscreenControlId.PREV_EPISODE, 0, "上一集", canPrev))
            list.add(FullscreenControlItem(FullscreenControlId.NEXT_EPISODE, 0, "下一集", canNext))
        }
        list.add(FullscreenControlItem(FullscreenControlId.SUBTITLE, 0, "字幕", false))
        list.add(FullscreenControlItem(FullscreenControlId.AUDIO, 0, "声道", false))
        return list
    }

    /**
     * Fills the text fields, using "未知" or "暂无简介" for missing values. The rating is hidden when it
     * is null or not above 0, and the episodes button is shown only when there is a non-empty
     * episode list. It then starts the playback coroutine. The player is released first only if it
     * is ready and the incoming id differs from currentContent's.
     */
    private fun displayContent(content: VodContent) {
        if (vodIjkReady && currentContent?.id != content.id) {
            releasePreviewPlayer()
        }
        binding.tvTitle.text = content.name
        val rating = content.rating
        if (rating != null && rating > 0.0f) {
            binding.tvRating.text = rating.toString()
            binding.tvRating.visibility = View.VISIBLE
        } else {
            binding.tvRating.visibility = View.GONE
        }
        binding.tvYear.text = content.year ?: "未知"
        binding.tvType.text = content.type ?: "未知"
        binding.tvRegion.text = content.region ?: "未知"
        binding.tvDirector.text = "导演: " + (content.director ?: "未知")
        binding.tvActors.text = "演员: " + (content.actors ?: "未知")
        binding.tvPlot.text = content.plot ?: "暂无简介"
        if (content.hasEpisodes == true && !content.episodes.isNullOrEmpty()) {
            binding.btnEpisodes.visibility = View.VISIBLE
        } else {
            binding.btnEpisodes.visibility = View.GONE
        }
        lifecycleScope.launch { VodPlaybackCoroutine(this@VodDetailActivity, content, 0).run() }
    }

    /**
     * Runs only once per ready period. It loads and configures the decoder settings, and attaches
     * one VodPlayerListener both as the player listener and, wrapped, as the event callback. Only
     * then does it mark the player ready.
     */
    private fun ensureVodIjkPlayer() {
        if (vodIjkReady) return
        DecodeConfig.ensureLoaded()
        DecodeConfig.configure(this)
        val player = vodIjk
        val listener = VodPlayerListener(this)
        player.playerListener = listener
        player.eventCallback = TaggedDelegate(9, listener)
        vodIjkReady = true
    }

    /**
     * Negative input is clamped to 0, and minutes are not wrapped into hours. Example: 125300 ms
     * gives "2:05", and 3725000 ms gives "62:05".
     */
    fun formatTimeMs(ms: Long): String {
        val sec = (ms / 1000).coerceAtLeast(0)
        val m = sec / 60
        val s = sec % 60
        return String.format("%d:%02d", m, s)
    }

    /**
     * 将当前选中的字幕/音轨名称同步到变量，并刷新按钮文字。
     */
    private fun fullscreenDetectCurrentTracks() {
        fullscreenCurrentSubtitleName =
            vodTrackController?.state?.currentSubtitle?.label
        fullscreenCurrentAudioName =
            vodTrackController?.state?.currentAudio?.label

        val fc = fullscreenControlsBinding
        if (fc != null) {
            fullscreenUpdateSubtitleButtonText(fc)
            fullscreenUpdateAudioButtonText(fc)
        }
    }

    /**
     * With requestFocus, the button row selection moves back to the AUDIO button. Callers that are
     * hiding the whole bar pass false, so focus is not sent to a hidden list.
     */
    fun fullscreenHideAudioMenu(fc: FullscreenControlsBinding, requestFocus: Boolean = true) {
        fc.fullscreenAudioMenu.visibility = View.GONE
        if (requestFocus) {
            val index = fullscreenControlAdapter?.items?.indexOfFirst { it.id == FullscreenControlId.AUDIO } ?: 0
            fc.fullscreenRvControlButtons.setSelection(index)
        }
    }

    /**
     * Hides the hint and drops its pending hide. Any exception here is swallowed, because unbind
     * and the delayed hide both call it.
     */
    fun fullscreenHideGestureHint(fc: FullscreenControlsBinding) {
        try {
            fc.fullscreenGestureHintLayout.visibility = View.GONE
            fullscreenGestureHideRunnable?.let { fullscreenGestureHideHandler?.removeCallbacks(it) }
        } catch (_: Exception) {
        }
    }

    fun fullscreenHideSubtitleMenu(fc: FullscreenControlsBinding, requestFocus: Boolean = true) {
        fc.fullscreenSubtitleMenu.visibility = View.GONE
        if (requestFocus) {
            val index = fullscreenControlAdapter?.items?.indexOfFirst { it.id == FullscreenControlId.SUBTITLE } ?: 0
            fc.fullscreenRvControlButtons.setSelection(index)
        }
    }

    /**
     * Does nothing while the bar is hidden. Otherwise it replaces any pending hide with a new one
     * after 8 s. When that fires, the bars are hidden, the lock icon too unless locked, the lock
     * timer is cancelled, and open menus close without moving focus.
     */
    fun fullscreenResetControlsHideTimer(fc: FullscreenControlsBinding) {
        if (!fullscreenControlsVisible) return
        fullscreenControlsHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
        // 超时自动隐藏控制条
        val hideRunnable = Runnable {
            if (fullscreenControlsVisible) {
                fullscreenControlsBinding?.let { controls ->
                    controls.fullscreenControlsLayout.visibility = View.GONE
                    controls.fullscreenTopControls.visibility = View.GONE
                    if (!fullscreenLocked) {
                        controls.fullscreenLockView.visibility = View.GONE
                    }
                }
                fullscreenControlsVisible = false
                fullscreenLockHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
                fullscreenLockHideRunnable = null
                val subtitleControls = fullscreenControlsBinding
                if (subtitleControls != null && subtitleControls.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                    fullscreenHideSubtitleMenu(subtitleControls, false)
                }
                val audioControls = fullscreenControlsBinding
                if (audioControls != null && audioControls.fullscreenAudioMenu.visibility == View.VISIBLE) {
                    fullscreenHideAudioMenu(audioControls, false)
                }
            }
        }
        fullscreenControlsHideRunnable = hideRunnable
        binding.detailRoot.postDelayed(hideRunnable, 8000L)
    }

    /**
     * Needs a ready player with a known duration. The target is clamped to 0..duration. Example:
     * at 5000 ms with -10000 the seek goes to 0 and the hint reads "快退 10秒". It also clears the
     * pending restore position so a later bind does not jump back, and mirrors the hint layout for
     * rewinds.
     */
    private fun fullscreenSeekRelative(fc: FullscreenControlsBinding, deltaMs: Long) {
        if (!vodIjkReady) return
        val durationMs = vodIjk.durationMs
        if (durationMs <= 0L) return
        val current = IjkPlayerHelper.getCurrentPositionMs(vodIjk)
        val newPos = (current + deltaMs).coerceIn(0L, durationMs)
        seekLog("[fullscreenSeekRelative] 快进/快退: current=${current}ms deltaMs=$deltaMs newPos=$newPos duration=$durationMs -> seekTo($newPos)")
        fullscreenRestorePositionMs = -1L
        IjkPlayerHelper.seekTo(vodIjk, newPos)
        fullscreenUpdateTimeDisplay(fc, newPos)
        fullscreenShowGestureHint(
            fc,
            if (deltaMs > 0L) R.drawable.ic_skip_next else R.drawable.ic_skip_previous,
            (if (deltaMs > 0L) "快进 " else "快退 ") + abs(deltaMs / 1000).toInt() + "秒"
        )
        fc.fullscreenGestureHintLayout.layoutDirection = if (deltaMs > 0L) View.LAYOUT_DIRECTION_LTR else View.LAYOUT_DIRECTION_RTL
    }

    /**
     * Closes the subtitle menu first, which also selects the SUBTITLE button. With no audio
     * options it stops there with a toast. Otherwise it snapshots the options, builds the list and
     * selects its first row.
     */
    fun fullscreenShowAudioMenu(fc: FullscreenControlsBinding) {
        fullscreenHideSubtitleMenu(fc)
        val audioOptions = vodAudioTrackOptions
        if (audioOptions.isEmpty()) {
            Toast.makeText(this, "当前视频无音轨", Toast.LENGTH_SHORT).show()
            return
        }
        fullscreenAudioTracks = audioOptions
        val names = audioOptions.map { it.label }
        val adapter = TrackOptionAdapter(names) { position: Int -> onAudioTrackSelected(audioOptions, fc, position) }
        fullscreenAudioAdapter = adapter
        fc.fullscreenRvAudioOptions.adapter = adapter
        fc.fullscreenAudioMenu.visibility = View.VISIBLE
        fc.fullscreenRvAudioOptions.setSelection(0)
    }

    /**
     * position indexes straight into the list the menu was built from. After selecting, the button
     * label is refreshed and the menu closes with focus back on AUDIO.
     */
    fun onAudioTrackSelected(audioOptions: List<AudioTrackOption>, fc: FullscreenControlsBinding, position: Int) {
        val option = audioOptions[position]
        vodTrackController?.selectAudio(option)
        fullscreenCurrentAudioName = option.label
        fullscreenUpdateAudioButtonText(fc)
        fullscreenHideAudioMenu(fc)
    }

    /**
     * Shows the icon and text for 1.5 s. A repeated hint cancels the earlier hide, so the hint
     * stays up 1.5 s after the last call.
     */
    private fun fullscreenShowGestureHint(fc: FullscreenControlsBinding, iconRes: Int, text: String) {
        fc.fullscreenGestureIcon.setImageResource(iconRes)
        fc.fullscreenGestureText.text = text
        fc.fullscreenGestureHintLayout.visibility = View.VISIBLE
        fullscreenGestureHideRunnable?.let { fullscreenGestureHideHandler?.removeCallbacks(it) }
        val handler = Handler(Looper.getMainLooper())
        fullscreenGestureHideHandler = handler
        val hideRunnable = Runnable { fullscreenHideGestureHint(fc) }
        fullscreenGestureHideRunnable = hideRunnable
        handler.postDelayed(hideRunnable, 1500L)
    }

    /**
     * Does nothing while locked. Otherwise the icon shows now and hides after 3 s unless the lock
     * was engaged in the meantime.
     */
    private fun fullscreenShowLockViewDelayed(fc: FullscreenControlsBinding) {
        if (fullscreenLocked) return
        fc.fullscreenLockView.visibility = View.VISIBLE
        fullscreenLockHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
        val hideRunnable = Runnable {
            if (!fullscreenLocked) {
                fullscreenControlsBinding?.fullscreenLockView?.visibility = View.GONE
            }
            fullscreenLockHideRunnable = null
        }
        fullscreenLockHideRunnable = hideRunnable
        binding.detailRoot.postDelayed(hideRunnable, 3000L)
    }

    /**
     * The last row always means "subtitles off" and selects null. Example: with 2 tracks, rows 0
     * and 1 pick tracks and row 2 turns subtitles off. The audio menu closes first, and an empty
     * option list only shows a toast.
     */
    fun fullscreenShowSubtitleMenu(fc: FullscreenControlsBinding) {
        fullscreenHideAudioMenu(fc)
        val subtitleOptions = vodSubtitleTrackOptions
        if (subtitleOptions.isEmpty()) {
            Toast.makeText(this, "当前视频无字幕", Toast.LENGTH_SHORT).show()
            return
        }
        fullscreenSubtitleTracks = subtitleOptions
        // 末尾追加「关闭字幕」选项
        val names = subtitleOptions.map { it.label } + "关闭字幕"
        val adapter = TrackOptionAdapter(names) { position: Int ->
            if (position == names.size - 1) {
                vodTrackController?.selectSubtitle(null)
                fullscreenCurrentSubtitleName = null
                Toast.makeText(this, "字幕已关闭", Toast.LENGTH_SHORT).show()
            } else {
                val option = subtitleOptions[position]
                vodTrackController?.selectSubtitle(option)
                fullscreenCurrentSubtitleName = option.label
            }
            fullscreenUpdateSubtitleButtonText(fc)
            fullscreenHideSubtitleMenu(fc)
        }
        fullscreenSubtitleAdapter = adapter
        fc.fullscreenRvSubtitleOptions.adapter = adapter
        fc.fullscreenSubtitleMenu.visibility = View.VISIBLE
        fc.fullscreenRvSubtitleOptions.setSelection(0)
    }

    /**
     * Hiding cancels the auto-hide and closes any open menu without moving focus. Showing restarts
     * the 8 s timer. On TV it selects play/pause, and on touch devices while unlocked it shows the
     * lock icon for 3 s.
     */
    fun fullscreenToggleControlsVisibility(fc: FullscreenControlsBinding) {
        if (fullscreenControlsVisible) {
            fc.fullscreenControlsLayout.visibility = View.GONE
            fc.fullscreenTopControls.visibility = View.GONE
            fullscreenControlsVisible = false
            fullscreenControlsHideRunnable?.let { binding.detailRoot.removeCallbacks(it) }
            fullscreenControlsHideRunnable = null
            if (fc.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                fullscreenHideSubtitleMenu(fc, false)
            }
            if (fc.fullscreenAudioMenu.visibility == View.VISIBLE) {
                fullscreenHideAudioMenu(fc, false)
            }
        } else {
            fullscreenControlsVisible = true
            fc.fullscreenControlsLayout.visibility = View.VISIBLE
            fc.fullscreenTopControls.visibility = View.VISIBLE
            fullscreenResetControlsHideTimer(fc)
            if (DeviceTypes.isTv(this)) {
                fc.fullscreenRvControlButtons.setSelection(fullscreenControlAdapter?.indexOfPlayPause() ?: 1)
            }
            if (!DeviceTypes.isTv(this) && !fullscreenLocked) {
                fullscreenShowLockViewDelayed(fc)
            }
        }
    }

    /**
     * The track name is cut to 4 characters to fit the button. Example: "English Stereo" becomes
     * "Engl", and no selection shows "声道".
     */
    private fun fullscreenUpdateAudioButtonText(fc: FullscreenControlsBinding) {
        val audioName = fullscreenCurrentAudioName
        val label = if (audioName != null) audioName.take(4) else "声道"
        val adapter = fullscreenControlAdapter ?: return
        val index = adapter.items.indexOfFirst { it.id == FullscreenControlId.AUDIO }
        if (index >= 0) {
            adapter.items[index].label = label
            adapter.notifyItemChanged(index)
        }
    }

    private fun fullscreenUpdateLockIcon(fc: FullscreenControlsBinding) {
        fc.fullscreenLockView.setImageResource(if (fullscreenLocked) R.drawable.ic_lock else R.drawable.ic_unlock)
    }

    /**
     * Reads the play state from the player itself, so the icon matches even when the pause came
     * from elsewhere.
     */
    fun fullscreenUpdatePlayPauseButton(fc: FullscreenControlsBinding) {
        val adapter = fullscreenControlAdapter ?: return
        adapter.isPlaying = IjkPlayerHelper.isPlaying(vodIjk)
        val index = adapter.indexOfPlayPause()
        if (index >= 0) {
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Uses the same rules as buildFullscreenControlList: prev needs a current number above 1, and
     * next needs one below the highest episode number. A non-numeric current counts as 1.
     */
    private fun fullscreenUpdatePrevNextEpisodeButtons(fc: FullscreenControlsBinding) {
        val episodes = currentContent?.episodes ?: return
        val currentNum = currentPlayEpisodeNumber?.toIntOrNull() ?: 1
        val maxEpisode = episodes.maxOfOrNull { it.episodeNumber } ?: 1
        val canPrev = currentNum > 1
        val canNext = currentNum < maxEpisode
        val adapter = fullscreenControlAdapter ?: return
        val items = adapter.items
        val prevIndex = items.indexOfFirst { it.id == FullscreenControlId.PREV_EPISODE }
        if (prevIndex >= 0) {
            items[prevIndex].enabled = canPrev
            adapter.notifyItemChanged(prevIndex)
        }
        val nextIndex = items.indexOfFirst { it.id == FullscreenControlId.NEXT_EPISODE }
        if (nextIndex >= 0) {
            items[nextIndex].enabled = canNext
            adapter.notifyItemChanged(nextIndex)
        }
    }

    /**
     * Uses the same clamped index and label format as buildFullscreenControlList, so the button
     * matches the speed set on the player.
     */
    fun fullscreenUpdateSpeedButton(fc: FullscreenControlsBinding) {
        val speedIdx = fullscreenPlayerPrefs.getInt(PREF_PLAYBACK_SPEED_INDEX, 2).coerceIn(0, PLAYBACK_SPEEDS.size - 1)
        val speedLabel = "x" + String.format("%.1f", PLAYBACK_SPEEDS[speedIdx])
        val adapter = fullscreenControlAdapter ?: return
        val index = adapter.items.indexOfFirst { it.id == FullscreenControlId.SPEED }
        if (index >= 0) {
            adapter.items[index].label = speedLabel
            adapter.notifyItemChanged(index)
        }
    }

    private fun fullscreenUpdateSubtitleButtonText(fc: FullscreenControlsBinding) {
        val subtitleName = fullscreenCurrentSubtitleName
        val label = if (subtitleName != null) subtitleName.take(4) else "字幕"
        val adapter = fullscreenControlAdapter ?: return
        val index = adapter.items.indexOfFirst { it.id == FullscreenControlId.SUBTITLE }
        if (index >= 0) {
            adapter.items[index].label = label
            adapter.notifyItemChanged(index)
        }
    }

    /**
     * Skips when the player is not ready, the duration is unknown, or the user is dragging and no
     * position was passed. The bar gets a percentage. Example: 45000 ms of 180000 ms gives 25.
     */
    fun fullscreenUpdateTimeDisplay(fc: FullscreenControlsBinding, overridePosition: Long? = null) {
        if (!vodIjkReady) return
        val durationMs = vodIjk.durationMs
        if (durationMs <= 0L) {
            seekLog("[fullscreenUpdateTimeDisplay] 跳过: duration=$durationMs <= 0")
            return
        }
        if (overridePosition == null && fullscreenUserSeeking) {
            seekLog("[fullscreenUpdateTimeDisplay] 跳过: overridePosition=null 且 fullscreenUserSeeking=true (避免弹回)")
            return
        }
        val positionMs = overridePosition ?: IjkPlayerHelper.getCurrentPositionMs(vodIjk)
        val progressPercent = (100 * positionMs / durationMs).coerceIn(0L, 100L).toInt()
        seekLog("[fullscreenUpdateTimeDisplay] 即将设置进度条: pos=${positionMs}ms dur=${durationMs}ms progressPercent=$progressPercent overridePosition=$overridePosition")
        fc.fullscreenTvCurrentTime.text = formatTimeMs(positionMs)
        fc.fullscreenTvTotalTime.text = formatTimeMs(durationMs)
        fc.fullscreenProgressBar.progress = progressPercent
        seekLog("[fullscreenUpdateTimeDisplay] 已设置 fullscreenProgressBar.progress=$progressPercent")
    }

    /**
     * A track button is enabled only when its option list is non-empty. Both labels are refreshed
     * afterwards, even with no adapter bound.
     */
    private fun fullscreenUpdateTrackButtonsState(fc: FullscreenControlsBinding) {
        val hasSubtitle = vodSubtitleTrackOptions.isNotEmpty()
        val hasAudio = vodAudioTrackOptions.isNotEmpty()
        val adapter = fullscreenControlAdapter
        if (adapter != null) {
            val items = adapter.items
            val subtitleIndex = items.indexOfFirst { it.id == FullscreenControlId.SUBTITLE }
            if (subtitleIndex >= 0) {
                items[subtitleIndex].enabled = hasSubtitle
                adapter.notifyItemChanged(subtitleIndex)
            }
            val audioIndex = items.indexOfFirst { it.id == FullscreenControlId.AUDIO }
            if (audioIndex >= 0) {
                items[audioIndex].enabled = hasAudio
                adapter.notifyItemChanged(audioIndex)
            }
        }
        fullscreenUpdateSubtitleButtonText(fc)
        fullscreenUpdateAudioButtonText(fc)
    }

    /**
     * 返回当前获得焦点的控制按钮 id；焦点不在控制按钮列表内时返回 null。
     */
    private fun getFocusedFullscreenControlId(fc: FullscreenControlsBinding): FullscreenControlId? {
        val controlList = fc.fullscreenRvControlButtons
        val focus = fc.root.findFocus()
        if (focus != null && isInside(focus, controlList)) {
            val holder = controlList.findContainingViewHolder(focus)
            if (holder != null) {
                // getOrNull turns a holder without a position (-1) into null instead of throwing.
                val item = fullscreenControlAdapter?.items?.getOrNull(holder.bindingAdapterPosition)
                if (item != null) {
                    return item.id
                }
            }
        }
        return null
    }

    /**
     * Needs binding to be set, so nothing may reach the player before onCreate has built it.
     */
    val vodIjk: ObtatroVodIjkPlayerView get() = binding.vodIjkPlayer

    /**
     * Tries the next episode first, and rebinds the controls in fullscreen so the title and
     * buttons follow it. If there is no next episode, it rewinds, marks this episode watched on
     * the IO dispatcher and leaves fullscreen.
     */
    fun handlePlaybackEnded() {
        if (playNextEpisode()) {
            if (fullWindows) {
                unbindFullscreenControls()
                bindFullscreenControls()
            }
            return
        }
        val content = currentContent ?: return
        val epNum = currentPlayEpisodeNumber ?: return
        // Rewound first: the saves that follow (leaving fullscreen, every 5 s, on pause) then find
        // 0, which is never saved, and the mark holds.
        IjkPlayerHelper.seekTo(vodIjk, 0L)
        lifecycleScope.launch(Dispatchers.IO) { MarkWatchedCoroutine(this@VodDetailActivity, content, epNum).run() }
        if (fullWindows) {
            toggleFullPreview()
        }
    }

    /**
     * Walks up the parent chain from view and returns true on reaching parent, including when the
     * two are the same view.
     */
    private fun isInside(view: View, parent: View): Boolean {
        var current: View? = view
        while (current != null) {
            if (current == parent) return true
            current = current.parent as? View
        }
        return false
    }

    /**
     * The old hide job and animator are cancelled even when no controls are bound. The banner is
     * loaded only into a bound notice view.
     */
    fun loadFullscreenNotice(allowNetwork: Boolean = false) {
        fullscreenNoticeHideJob?.cancel()
        fullscreenNoticeAnimator?.cancel()
        fullscreenNoticeAnimator = null
        val fc = fullscreenControlsBinding ?: return
        val noticeView = fc.fullscreenMarqueeNotice
        lifecycleScope.launch { loadNoticeBanner(this@VodDetailActivity, allowNetwork, noticeView) }
    }

    /**
     * Opens the promo page with ACTION_VIEW and shows a toast when no installed app can handle it.
     */
    private fun openVodNoticePromoUrl() {
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(VOD_NOTICE_PROMO_URL)))
        } catch (_: ActivityNotFoundException) {
            Toast.makeText(this, "无法打开浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 手动选集
     */
    fun playEpisode(episode: Episode) {
        // An empty resolved URL only shows a toast. On success the selector dialog is dismissed
        // after playback starts.
        val content = currentContent ?: return
        val episodeUrl = episode.resolvedPlayUrl()
        if (episodeUrl.isEmpty()) {
            Toast.makeText(this, "播放地址无效", Toast.LENGTH_SHORT).show()
            return
        }
        startPreviewPlay(content, episode.episodeNumber.toString(), episodeUrl)
        episodeDialog?.dismiss()
        episodeDialog = null
    }

    /**
     * 切换到下一集
     */
    fun playNextEpisode(): Boolean {
        val content = currentContent ?: return false
        if (content.hasEpisodes != true) return false
        val episodes = content.episodes ?: return false
        if (episodes.isEmpty()) return false

        val currentNum = currentPlayEpisodeNumber?.toIntOrNull() ?: return false
        val nextEpisode = episodes.find { it.episodeNumber == currentNum + 1 } ?: return false
        val nextUrl = nextEpisode.resolvedPlayUrl()
        if (nextUrl.isEmpty()) return false

        val nextNum = nextEpisode.episodeNumber
        // 复用自动预览逻辑
        startPreviewPlay(content, nextNum.toString(), nextUrl)
        if (fullWindows) {
            val fc = fullscreenControlsBinding
            if (fc != null) {
                val name = content.name
                fc.fullscreenTvTitle.text = if (nextNum != 1) "$name - 第${nextNum}集" else name
            }
        }
        Toast.makeText(this, "正在播放第${nextNum}集", Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * 切换到上一集
     */
    fun playPrevEpisode(): Boolean {
        val content = currentContent ?: return false
        if (content.hasEpisodes != true) return false
        val episodes = content.episodes ?: return false
        if (episodes.isEmpty()) return false

        val currentNum = currentPlayEpisodeNumber?.toIntOrNull() ?: return false
        if (currentNum <= 1) return false
        val prevEpisode = episodes.find { it.episodeNumber == currentNum - 1 } ?: return false
        val prevUrl = prevEpisode.resolvedPlayUrl()
        if (prevUrl.isEmpty()) return false

        val prevNum = prevEpisode.episodeNumber
        // 复用自动预览逻辑
        startPreviewPlay(content, prevNum.toString(), prevUrl)
        if (fullWindows) {
            val fc = fullscreenControlsBinding
            if (fc != null) {
                val name = content.name
                fc.fullscreenTvTitle.text = if (prevNum != 1) "$name - 第${prevNum}集" else name
            }
        }
        Toast.makeText(this, "正在播放第${prevNum}集", Toast.LENGTH_SHORT).show()
        return true
    }

    /**
     * Clears the per-content state, then leaves fullscreen before releasing. toggleFullPreview
     * saves the position and restores the small layout. When the player is not ready it would
     * return early, so the same layout steps are done here by hand.
     */
    private fun prepareForNewContentSwitch() {
        episodeDialog?.dismiss()
        episodeDialog = null
        autoPreviewStartKeyInFlight = null
        fullscreenRestorePositionMs = -1L
        suppressFullscreenRestoreOnRemoveDiscontinuity = false
        if (fullWindows) {
            if (vodIjkReady) {
                toggleFullPreview()
            } else {
                unbindFullscreenControls()
                fullWindows = false
                smallWindowParams?.let { binding.posterContainer.layoutParams = it }
                binding.previewPlayerBlock.visibility = View.VISIBLE
                binding.fullscreenPlayerControls.root.visibility = View.GONE
                syncVodSurfaceGestures()
                syncFullscreenKeepScreenOn()
            }
        }
        releasePreviewPlayer()
    }

    /**
     * 从播放器当前状态检测并更新音轨/字幕按钮的可用状态。
     */
    fun refreshVodTracksFromIjk() {
        // Returns quietly when no player or no track info is available yet. Otherwise it replaces
        // both option lists and builds a new TrackController, and updates the buttons only while
        // the controls are bound.
        val mp = vodIjk.getIjkPlayer() ?: return
        val trackInfo = runCatching { mp.trackInfo }.getOrNull() ?: return
        vodSubtitleTrackOptions = TrackOptionParser.subtitleOptions(trackInfo)
        vodAudioTrackOptions = TrackOptionParser.audioOptions(trackInfo)
        val controller = TrackController(mp)
        vodTrackController = controller
        controller.load(mp, trackInfo)
        val fc = fullscreenControlsBinding
        if (fc != null) {
            fullscreenUpdateTrackButtonsState(fc)
            fullscreenDetectCurrentTracks()
        }
    }

    /**
     * 释放预览播放器并保存播放进度。
     */
    private fun releasePreviewPlayer(fullRelease: Boolean = false) {
        // With no ready player there is nothing to save or reset, so only the episode and URL are
        // cleared.
        if (!vodIjkReady) {
            currentPlayEpisodeNumber = null
            currentPlayUrl = null
            return
        }

        // If reading fails it stays "0", and no save is made.
        var positionText = "0"
        try {
            positionText = IjkPlayerHelper.getCurrentPositionMs(vodIjk).toString()
        } catch (_: Exception) {
        }
        val positionMs = positionText.toLongOrNull() ?: 0L
        val content = currentContent
        if (content != null) {
            val epNum = currentPlayEpisodeNumber
            // Only positive positions are saved, so a player rewound to 0 never overwrites a
            // stored mark.
            if (epNum != null && positionMs > 0L) {
                lifecycleScope.launch(Dispatchers.IO) {
                    VodProgressSaver(this@VodDetailActivity, content, epNum, positionMs).save()
                }
            }
        }

        try {
            // A full release happens only from onDestroy. Otherwise the view is reset under
            // PlayerLock.lock and stays reusable.
            if (fullRelease) {
                vodIjk.release()
            } else {
                val resetAction = SwitchedSupplier(23, vodIjk)
                synchronized(PlayerLock.lock) {
                    resetAction.invoke()
                }
            }
        } catch (_: Throwable) {
        }
        stopVodProgressSaveLoop()

        vodIjkReady = false
        currentPlayEpisodeNumber = null
        currentPlayUrl = null
        // Hides the poster container and the preview block, so the page shows no dead player.
        if (::binding.isInitialized) {
            try {
                binding.posterContainer.visibility = View.GONE
                binding.previewPlayerBlock.visibility = View.GONE
            } catch (_: Exception) {
            }
        }
    }

    /**
     * 解析要播放的集数与地址，返回 (集数, 播放地址)；无法播放时提示并返回 null。
     */
    suspend fun resolvePlayUrl(content: VodContent): Pair<String, String>? {
        // Without usable episodes the content's own url is used, and an optional leading digit
        // group before "/" gives the episode. Example: "3/abc.m3u8" gives ("3", "abc.m3u8"),
        // "abc/def" gives ("1", "abc/def") and "/x" gives ("1", "/x"). A missing url shows a toast
        // on the main thread and returns null.
        if (content.hasEpisodes != true || content.episodes.isNullOrEmpty()) {
            val url = content.url
            if (!url.isNullOrEmpty()) {
                // 单集地址可带 "集数/" 前缀
                if (!url.isBlank()) {
                    val trimmed = url.trim()
                    val slashIndex = trimmed.indexOf("/")
                    if (slashIndex > 0 && slashIndex < trimmed.length) {
                        val prefix = trimmed.substring(0, slashIndex)
                        if (prefix.all { it.isDigit() }) {
                            return Pair(prefix, trimmed.substring(slashIndex + 1))
                        }
                    }
                    return Pair("1", trimmed)
                }
                return Pair("1", "")
            }
            withContext(Dispatchers.Main, VodDetailToastAction(this, 2))
            return null
        }

        // The playback coroutine's result on the IO dispatcher, cast to String?, is compared with
        // each episode number as text. When nothing matches, the first episode is used.
        val episodeNumberStr = withContext(Dispatchers.IO) { VodPlaybackCoroutine(this@VodDetailActivity, content, 1).run() } as String?
        var targetEp: Episode? = null
        if (episodeNumberStr != null) {
            targetEp = content.episodes?.firstOrNull { it.episodeNumber.toString() == episodeNumberStr }
        }
        if (targetEp == null) {
            targetEp = content.episodes?.firstOrNull()
        }
        if (targetEp == null) {
            withContext(Dispatchers.Main, VodDetailToastAction(this, 0))
            return null
        }
        val episodeNumber = targetEp.episodeNumber
        val episodeUrl = targetEp.resolvedPlayUrl()
        // A chosen episode without a URL shows a toast on the main thread and returns null instead
        // of a pair.
        if (episodeUrl.isNotEmpty()) {
            return Pair(episodeNumber.toString(), episodeUrl)
        }
        withContext(Dispatchers.Main, VodDetailToastAction(this, 1))
        return null
    }

    /**
     * Needs a content, an episode number and a ready player. Only positive positions are written,
     * on the IO dispatcher.
     */
    fun savePreviewPosition() {
        val content = currentContent ?: return
        val epNum = currentPlayEpisodeNumber ?: return
        if (!vodIjkReady) return
        val pos = IjkPlayerHelper.getCurrentPositionMs(vodIjk)
        if (pos > 0L) {
            lifecycleScope.launch(Dispatchers.IO) { VodProgressSaver(this@VodDetailActivity, content, epNum, pos).save() }
        }
    }

    // 进度调试日志，当前为空实现
    fun seekLog(msg: String) {}

    /**
     * There are two separate observers on loadingState. One drives the progress bar and the other
     * closes the page on DetailLoadingState.Error. A null content emission is ignored.
     */
    private fun setupObservers() {
        viewModel.isFavorite.observe(this) { isFavorite ->
            binding.btnFavorite.text = if (isFavorite) "★ 已收藏" else "⭐ 收藏"
        }
        viewModel.content.observe(this) { content ->
            if (content != null) {
                currentContent = content
                displayContent(content)
                binding.btnFullscreen.requestFocus()
            }
        }
        val progressObserver = UiStateObserver(binding.progressBar, null, this, 0)
        viewModel.loadingState.observe(this) { progressObserver.invoke(it) }
        viewModel.loadingState.observe(this) { state ->
            if (state is DetailLoadingState.Error) {
                finish()
            }
        }
    }

    /**
     * The play button goes fullscreen directly only when the ready player reports state 2, 3 or 4.
     * Otherwise it starts the playback coroutine. DOWN on the preview block jumps to the play
     * button.
     */
    private fun setupViews() {
        binding.btnFullscreen.setOnClickListener {
            ClickFeedback.perform(binding.btnFullscreen)
            val content = currentContent ?: return@setOnClickListener
            if (vodIjkReady) {
                val playbackState = vodIjk.getPlaybackState()
                if (playbackState == 2 || playbackState == 3 || playbackState == 4) {
                    toggleFullPreview()
                    return@setOnClickListener
                }
            }
            lifecycleScope.launch { VodPlaybackCoroutine(this@VodDetailActivity, content, 2).run() }
        }
        binding.previewPlayerBlock.setOnClickListener {
            ClickFeedback.perform(binding.previewPlayerBlock)
            toggleFullPreview()
        }
        binding.previewPlayerBlock.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_DOWN) {
                return@setOnKeyListener false
            }
            binding.btnFullscreen.requestFocus()
            true
        }
        binding.btnFavorite.setOnClickListener {
            ClickFeedback.perform(binding.btnFavorite)
            viewModel.toggleFavorite()
        }
        binding.btnEpisodes.setOnClickListener {
            ClickFeedback.perform(binding.btnEpisodes)
            showEpisodeSelectorDialog()
        }
    }

    /**
     * A second call closes an open dialog. The dialog sits 8 dp below the play button and reaches
     * the screen bottom, with a height of at least 120 px. Its width runs from the play button's
     * left edge to the favourite button's right edge plus 48 dp. Columns start at 8 and drop while
     * a cell would be narrower than the widest label, down to 2. Example: with width 600, spacing
     * 8 and minimum 70, 8 columns give 68 and 7 columns give 78, so 7 are used.
     */
    private fun showEpisodeSelectorDialog() {
        val existing = episodeDialog
        if (existing != null) {
            existing.dismiss()
            episodeDialog = null
            return
        }

        val content = currentContent ?: return
        val episodes = content.episodes ?: return
        if (episodes.isEmpty()) {
            Toast.makeText(this, "暂无集数信息", Toast.LENGTH_SHORT).show()
            return
        }

        val dialogView = layoutInflater.inflate(R.layout.dialog_episode_selector, null, false)
        val rvEpisodes = requireBoundView<TvRecyclerView>(R.id.rvEpisodes, dialogView)
        val dialogRoot = dialogView as ConstraintLayout

        rvEpisodes.adapter = EpisodeAdapter(this, episodes) { playEpisode(it) }

        rvEpisodes.setOnItemListener(TvItemListener(2, episodes, this))

        // 弹窗位于播放按钮下方，宽度覆盖到收藏按钮右侧
        val fullscreenBtnLocation = IntArray(2)
        binding.btnFullscreen.getLocationOnScreen(fullscreenBtnLocation)
        val favoriteBtnLocation = IntArray(2)
        binding.btnFavorite.getLocationOnScreen(favoriteBtnLocation)

        val density = resources.displayMetrics.density
        val spacing = (8f * density).toInt()
        val screenHeight = resources.displayMetrics.heightPixels
        val dialogTop = fullscreenBtnLocation[1] + binding.btnFullscreen.height + spacing
        var height = screenHeight - dialogTop - spacing
        if (height < 120) height = 120
        val width = binding.btnFavorite.width + favoriteBtnLocation[0] - fullscreenBtnLocation[0] + (48 * density).toInt()

        // 按最大集数文字宽度计算每格最小宽度
        val maxEpisode = episodes.maxOfOrNull { it.episodeNumber } ?: 1
        val paint: Paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = 16f * density * resources.configuration.fontScale
        // The label is measured for the highest episode number, such as "第120集", so every cell
        // fits the longest text at the current font scale.
        val digitW = paint.measureText("第${maxEpisode}集")
        val paddingH = 14f * density
        val cellContentW = (paddingH + digitW).toInt()
        val minCellByPadding = DimenUtils.dpToPx(this, 40f)
        val minCellW = maxOf(cellContentW, minCellByPadding)
        var spacingPx = maxOf((density * 4f).toInt(), DimenUtils.dimenPx(this, R.dimen.episode_selector_spacing))
        var columnCount = 8
        while (columnCount > 2) {
            val cellW = (width - (columnCount - 1) * spacingPx) / columnCount
            if (cellW >= minCellW) break
            columnCount--
        }
        columnCount = columnCount.coerceIn(2, 8)
        rvEpisodes.layoutManager = V7GridLayoutManager(this, columnCount)

        val dialog = Dialog(this, android.R.style.Theme_NoTitleBar)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(dialogRoot)
        dialog.setCancelable(true)
        dialog.setOnCancelListener {
            episodeDialog = null
            binding.btnEpisodes.post { binding.btnEpisodes.requestFocus() }
        }
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.decorView.setPadding(0, 0, 0, 0)
            window.decorView.background = ColorDrawable(getColor(R.color.background_dark))
            val attrs = window.attributes
            attrs.gravity = Gravity.START or Gravity.TOP
            attrs.x = fullscreenBtnLocation[0]
            attrs.y = dialogTop
            attrs.width = width.coerceAtLeast(120)
            attrs.height = height
            // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the page behind it.
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            window.attributes = attrs
        }
        episodeDialog = dialog

        // 在首行按上键时关闭弹窗并把焦点还给选集按钮
        dialog.setOnKeyListener(DialogKeyListener(dialog, this, rvEpisodes, columnCount, 1))
        dialog.show()
        // 动态修正横向间距，减少左右空白
        val minItemW = DimenUtils.dimenPx(this, R.dimen.episode_selector_min_cell_width)
        if (columnCount > 1) {
            // Spreads the spare width over the gaps, but never below the earlier spacing. Example:
            // with width 600, minimum cell 60 and 7 columns, (600-420)/6 = 30 px.
            val gapPx = (width - minItemW * columnCount) / (columnCount - 1)
            if (gapPx >= spacingPx) spacingPx = gapPx
        }
        rvEpisodes.setSpacingWithMargins(DimenUtils.dimenPx(this, R.dimen.episode_selector_spacing), spacingPx)
        // 打开弹窗时默认聚焦当前集
        val currentEpisodeNum = currentPlayEpisodeNumber?.toIntOrNull() ?: 1
        // When the current episode is not in the list, indexOfFirst gives -1, which is raised to
        // 0, the first cell.
        val targetIndex = episodes.indexOfFirst { it.episodeNumber == currentEpisodeNum }.coerceAtLeast(0)
        rvEpisodes.viewTreeObserver?.addOnGlobalLayoutListener(EpisodeSelectorLayout(rvEpisodes, targetIndex))
    }

    /** The episode dialog's keys: UP in the first row ([columnCount] cells) closes it. */
    fun onEpisodeDialogKey(dialog: Dialog, rvEpisodes: TvRecyclerView, columnCount: Int, keyCode: Int, event: KeyEvent?): Boolean {
        // Returning false past the first row lets the grid move focus up. Example: with 6 columns,
        // position 4 closes the dialog and position 7 does not. Focus outside the grid also closes
        // it.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event != null && event.action == KeyEvent.ACTION_DOWN) {
            val focus = dialog.window?.decorView?.findFocus()
            if (focus != null && isInside(focus, rvEpisodes)) {
                val holder = rvEpisodes.findContainingViewHolder(focus)
                if (holder != null && holder.bindingAdapterPosition >= columnCount) {
                    return false
                }
            }
            episodeDialog?.dismiss()
            episodeDialog = null
            binding.btnEpisodes.requestFocus()
            return true
        }
        return false
    }

    /**
     * Ignores a repeat of the URL already loaded on a ready player. shouldResume is computed after
     * ensureVodIjkPlayer, so it tracks whether a URL was already set. In that case the old
     * position is saved before the new episode and URL take its place.
     */
    fun startPreviewPlay(content: VodContent, episodeNumber: String, playUrl: String) {
        if (vodIjkReady && currentPlayUrl == playUrl) return

        ensureVodIjkPlayer()

        // 已有播放时先保存进度，否则释放旧播放器后重新初始化
        val shouldResume = vodIjkReady && currentPlayUrl != null
        if (shouldResume) {
            savePreviewPosition()
        } else if (currentPlayUrl != null) {
            releasePreviewPlayer()
            ensureVodIjkPlayer()
        }

        currentPlayEpisodeNumber = episodeNumber
        currentPlayUrl = playUrl

        // 记录本次播放请求序号
        val thisSeq = vodPlayRequestSeq.incrementAndGet()
        vodActivePrepareSeq = thisSeq
        // The views are shown and the coroutine starts on a later main-loop pass. The coroutine
        // gets thisSeq, so it can be compared with vodActivePrepareSeq.
        vodIjk.post {
            binding.posterContainer.visibility = View.VISIBLE
            binding.previewPlayerBlock.visibility = View.VISIBLE
            lifecycleScope.launch {
                ResumeVodPlaybackCoroutine(thisSeq, this@VodDetailActivity, playUrl, shouldResume, content, episodeNumber).run()
            }
        }
    }

    /**
     * Any earlier save runnable is removed first, so starting twice never queues two. The first
     * tick runs 5 s later.
     */
    fun startVodProgressSaveLoop() {
        stopVodProgressSaveLoop()
        val saveRunnable = VodDetailTickRunnable(this, 1)
        vodProgressSaveRunnable = saveRunnable
        vodProgressSaveHandler.postDelayed(saveRunnable, 5000L)
    }

    private fun stopVodProgressSaveLoop() {
        vodProgressSaveRunnable?.let { vodProgressSaveHandler.removeCallbacks(it) }
        vodProgressSaveRunnable = null
    }

    /** 全屏且正在播放时保持屏幕常亮。 */
    private fun syncFullscreenKeepScreenOn() {
        if (fullWindows && IjkPlayerHelper.isPlaying(vodIjk)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            binding.vodIjkPlayer.keepScreenOn = true
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            binding.vodIjkPlayer.keepScreenOn = false
        }
    }

    /** 仅在非 TV 设备的全屏状态下启用播放画面手势。 */
    private fun syncVodSurfaceGestures() {
        vodIjk.surfaceGesturesEnabled = fullWindows && !DeviceTypes.isTv(this)
    }

    /** 切换全屏/小窗 */
    fun toggleFullPreview() {
        // Needs a ready player. The small-window params are captured once from the current layout,
        // falling back to the poster dimens and spacing margins.
        if (!vodIjkReady) return
        val normalW = DimenUtils.dimenPx(this, R.dimen.detail_poster_width)
        val normalH = DimenUtils.dimenPx(this, R.dimen.detail_poster_height)
        if (smallWindowParams == null) {
            val curParams = binding.posterContainer.layoutParams
            smallWindowParams = if (curParams is FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams(curParams.width, curParams.height).apply {
                    gravity = curParams.gravity
                    setMargins(curParams.leftMargin, curParams.topMargin, curParams.rightMargin, curParams.bottomMargin)
                }
            } else {
                FrameLayout.LayoutParams(normalW, normalH).apply {
                    gravity = Gravity.TOP or Gravity.START
                    setMargins(
                        DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_large),
                        DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_medium),
                        0,
                        DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_small)
                    )
                }
            }
        }

        val wasFullWindows = fullWindows
        // The flag flips before bindFullscreenControls and syncVodSurfaceGestures run, so both see
        // the new mode.
        fullWindows = !wasFullWindows

        if (!wasFullWindows) {
            // 进入全屏：关闭选集弹窗
            episodeDialog?.dismiss()
            episodeDialog = null
            fullscreenRestorePositionMs = IjkPlayerHelper.getCurrentPositionMs(vodIjk)
            binding.posterContainer.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            binding.previewPlayerBlock.visibility = View.GONE
            binding.fullscreenPlayerControls.root.visibility = View.VISIBLE
            bindFullscreenControls()
            syncVodSurfaceGestures()
        } else {
            savePreviewPosition()
            val baseParams = smallWindowParams!!
            // Params narrower than they are tall are swapped for the normal poster size, keeping
            // their gravity and margins. Example: a 300x400 capture becomes detail_poster_width by
            // detail_poster_height. MATCH_PARENT (-1) also counts as narrower here.
            if (baseParams.width < baseParams.height) {
                smallWindowParams = FrameLayout.LayoutParams(normalW, normalH).apply {
                    gravity = baseParams.gravity
                    setMargins(
                        baseParams.leftMargin,
                        baseParams.topMargin,
                        baseParams.rightMargin,
                        baseParams.bottomMargin
                    )
                }
            }
            binding.posterContainer.layoutParams = smallWindowParams ?: FrameLayout.LayoutParams(normalW, normalH).apply {
                gravity = Gravity.TOP or Gravity.START
                setMargins(
                    DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_large),
                    DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_medium),
                    0,
                    DimenUtils.dimenPx(this@VodDetailActivity, R.dimen.spacing_small)
                )
            }
            binding.previewPlayerBlock.visibility = View.VISIBLE
            binding.fullscreenPlayerControls.root.visibility = View.GONE
            unbindFullscreenControls()
            syncVodSurfaceGestures()
        }
        // Runs for both directions, so leaving fullscreen always drops the keep-screen-on flag.
        syncFullscreenKeepScreenOn()
    }

    /**
     * Removes everything bindFullscreenControls added: the focus listener, clock tick, hide
     * timers, gesture hint, seek and lock listeners, notice job and animator, and the notice text.
     * It also resets lock, seeking and restore state. If any step throws, the catch block still
     * clears the timers, jobs and binding reference, so a later bind starts clean.
     */
    fun unbindFullscreenControls() {
        try {
            fullscreenFocusChangeListener?.let { listener ->
                fullscreenControlsBinding?.root?.viewTreeObserver?.removeOnGlobalFocusChangeListener(listener)
            }
            fullscreenFocusChangeListener = null

            fullscreenTimeRunnable?.let { fullscreenTimeHandler.removeCallbacks(it) }
            fullscreenTimeRunnable = null
            fullscreenRestorePositionMs = -1L
            fullscreenUserSeeking = false

            if (::binding.isInitialized) {
                fullscreenControlsHideRunnable?.let {
                    try {
                        binding.detailRoot.removeCallbacks(it)
                    } catch (_: Exception) {
                    }
                }
            }
            fullscreenControlsHideRunnable = null

            fullscreenControlsBinding?.let { fullscreenHideGestureHint(it) }
            fullscreenGestureHideHandler?.removeCallbacksAndMessages(null)
            fullscreenGestureHideHandler = null
            fullscreenGestureHideRunnable = null

            fullscreenControlsBinding?.fullscreenProgressBar?.setOnSeekBarChangeListener(null)

            fullscreenLocked = false
            if (::binding.isInitialized) {
                fullscreenLockHideRunnable?.let {
                    try {
                        binding.detailRoot.removeCallbacks(it)
                    } catch (_: Exception) {
                    }
                }
            }
            fullscreenLockHideRunnable = null
            fullscreenControlsBinding?.fullscreenLockView?.setOnClickListener(null)

            fullscreenNoticeHideJob?.cancel()
            fullscreenNoticeHideJob = null
            fullscreenNoticeAnimator?.cancel()
            fullscreenNoticeAnimator = null
            fullscreenControlsBinding?.fullscreenMarqueeNotice?.let { notice ->
                notice.setOnClickListener(null)
                notice.text = ""
                notice.visibility = View.GONE
            }

            fullscreenControlAdapter = null
            fullscreenControlsBinding = null
        } catch (e: Exception) {
            fullscreenTimeRunnable = null
            fullscreenUserSeeking = false
            fullscreenControlsHideRunnable = null
            fullscreenLockHideRunnable = null
            fullscreenNoticeHideJob?.cancel()
            fullscreenNoticeHideJob = null
            fullscreenNoticeAnimator?.cancel()
            fullscreenNoticeAnimator = null
            fullscreenGestureHideHandler = null
            fullscreenGestureHideRunnable = null
            fullscreenControlsBinding = null
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Finds a child by id or throws, with the resource name in the message. The cast to T is
     * unchecked, so a wrong type fails only when the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> requireBoundView(id: Int, parent: View): T =
        (ViewBindings.findChildViewById<View>(parent, id)
            ?: throw NullPointerException("Missing required view with ID: " + parent.resources.getResourceName(id))) as T

    /**
     * Inflates the layout and looks up every required view, which fails fast if one is missing. It
     * then wraps the views in the two binding holders, sets the content view, and wires the
     * observers, clicks and back handling. The launch intent is applied last, and the page closes
     * with a toast when it carries no usable content.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 绑定布局中的视图，缺少必需视图时抛出异常
        val view = layoutInflater.inflate(R.layout.activity_vod_detail, null, false)
        val btnEpisodes = requireBoundView<Button>(R.id.btnEpisodes, view)
        val btnFavorite = requireBoundView<Button>(R.id.btnFavorite, view)
        val btnFullscreen = requireBoundView<Button>(R.id.btnFullscreen, view)
        requireBoundView<LinearLayout>(R.id.buttonLayout, view)
        val rootLayout = view as FrameLayout
        requireBoundView<ScrollView>(R.id.detailScrollView, view)
        val controlsView = requireBoundView<View>(R.id.fullscreenPlayerControls, view)
        val audioMenu = requireBoundView<LinearLayout>(R.id.fullscreen_audio_menu, controlsView)
        requireBoundView<ProgressBar>(R.id.fullscreen_buffering_indicator, controlsView)
        val controlsLayout = requireBoundView<LinearLayout>(R.id.fullscreen_controls_layout, controlsView)
        val controlsRoot = controlsView as FrameLayout
        val gestureHintLayout = requireBoundView<LinearLayout>(R.id.fullscreen_gesture_hint_layout, controlsView)
        val gestureIcon = requireBoundView<ImageView>(R.id.fullscreen_gesture_icon, controlsView)
        val gestureText = requireBoundView<TextView>(R.id.fullscreen_gesture_text, controlsView)
        val lockView = requireBoundView<ImageView>(R.id.fullscreen_lock_view, controlsView)
        val marqueeNotice = requireBoundView<TextView>(R.id.fullscreen_marquee_notice, controlsView)
        val seekBar = requireBoundView<SeekBar>(R.id.fullscreen_progress_bar, controlsView)
        val rvAudioOptions = requireBoundView<TvRecyclerView>(R.id.fullscreen_rv_audio_options, controlsView)
        val rvControlButtons = requireBoundView<TvRecyclerView>(R.id.fullscreen_rv_control_buttons, controlsView)
        val rvSubtitleOptions = requireBoundView<TvRecyclerView>(R.id.fullscreen_rv_subtitle_options, controlsView)
        val subtitleMenu = requireBoundView<LinearLayout>(R.id.fullscreen_subtitle_menu, controlsView)
        val topControls = requireBoundView<LinearLayout>(R.id.fullscreen_top_controls, controlsView)
        val tvCurrentTime = requireBoundView<TextView>(R.id.fullscreen_tv_current_time, controlsView)
        val tvFullscreenTitle = requireBoundView<TextView>(R.id.fullscreen_tv_title, controlsView)
        val tvTotalTime = requireBoundView<TextView>(R.id.fullscreen_tv_total_time, controlsView)
        val controls = FullscreenControlsBinding(
            controlsRoot, audioMenu, controlsLayout, gestureHintLayout, gestureIcon, gestureText,
            lockView, marqueeNotice, seekBar, rvAudioOptions, rvControlButtons, rvSubtitleOptions,
            subtitleMenu, topControls, tvCurrentTime, tvFullscreenTitle, tvTotalTime
        )
        requireBoundView<LinearLayout>(R.id.infoLayout, view)
        val posterContainer = requireBoundView<FrameLayout>(R.id.posterContainer, view)
        requireBoundView<View>(R.id.posterPlaceholder, view)
        val previewPlayerBlock = requireBoundView<View>(R.id.previewPlayerBlock, view)
        val progressBar = requireBoundView<ProgressBar>(R.id.progressBar, view)
        requireBoundView<ConstraintLayout>(R.id.rightColumn, view)
        val tvActors = requireBoundView<TextView>(R.id.tvActors, view)
        val tvDirector = requireBoundView<TextView>(R.id.tvDirector, view)
        val tvPlot = requireBoundView<TextView>(R.id.tvPlot, view)
        requireBoundView<TextView>(R.id.tvPlotLabel, view)
        val tvRating = requireBoundView<TextView>(R.id.tvRating, view)
        val tvRegion = requireBoundView<TextView>(R.id.tvRegion, view)
        val tvTitle = requireBoundView<TextView>(R.id.tvTitle, view)
        val tvType = requireBoundView<TextView>(R.id.tvType, view)
        val tvYear = requireBoundView<TextView>(R.id.tvYear, view)
        val vodIjkPlayer = requireBoundView<ObtatroVodIjkPlayerView>(R.id.vodIjkPlayer, view)
        binding = VodDetailBinding(
            rootLayout, btnEpisodes, btnFavorite, btnFullscreen, rootLayout, controls, posterContainer,
            previewPlayerBlock, progressBar, tvActors, tvDirector, tvPlot, tvRating, tvRegion, tvTitle,
            tvType, tvYear, vodIjkPlayer
        )
        setContentView(rootLayout)
        setupObservers()
        setupViews()
        // In fullscreen, back first hides a visible control bar and only then leaves fullscreen.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (fullWindows) {
                    val controlsBinding = fullscreenControlsBinding
                    if (controlsBinding != null && fullscreenControlsVisible) {
                        fullscreenToggleControlsVisibility(controlsBinding)
                    } else {
                        toggleFullPreview()
                    }
                } else {
                    // Disabled while the press is forwarded, so it reaches the normal back handling.
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                    isEnabled = true
                }
            }
        })
        // Runs after binding exists, because applyLaunchIntent focuses binding.btnFullscreen.
        if (!applyLaunchIntent(intent, false)) {
            Toast.makeText(this, "无法加载电影信息", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    /**
     * Stops the handlers before unbinding. It then fully releases the player instead of resetting
     * it, dismisses the dialog and clears keep-screen-on before the base teardown. Failures in
     * these steps are swallowed so super.onDestroy always runs.
     */
    override fun onDestroy() {
        fullscreenTimeHandler.removeCallbacksAndMessages(null)
        vodProgressSaveHandler.removeCallbacksAndMessages(null)
        stopVodProgressSaveLoop()
        fullscreenGestureHideHandler?.removeCallbacksAndMessages(null)
        fullscreenGestureHideHandler = null
        try {
            unbindFullscreenControls()
            releasePreviewPlayer(true)
        } catch (_: Exception) {
        }
        try {
            episodeDialog?.dismiss()
        } catch (_: Exception) {
        }
        episodeDialog = null
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroy()
    }

    /**
     * With the fullscreen controls hidden, OK goes to onKeyDown first, so no view under the player
     * (such as the page's 播放 button) takes it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean =
        (fullWindows && !fullscreenControlsVisible && event.action == KeyEvent.ACTION_DOWN && KeyEvent.isConfirmKey(event.keyCode) && onKeyDown(event.keyCode, event)) ||
            super.dispatchKeyEvent(event)

    /**
     * Handles remote keys only in fullscreen with controls bound, and otherwise defers to the base
     * class. With the bar hidden on TV, the centre key toggles playback and LEFT/RIGHT seek 10 s.
     * UP and DOWN open, close and move between the track menus and the button row. Returning false
     * lets the focused list move focus itself.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the episode dialog is open, UP is left to the dialog's own key listener.
        if (episodeDialog != null && keyCode == KeyEvent.KEYCODE_DPAD_UP) return false
        val fc = fullscreenControlsBinding
        if (!fullWindows || fc == null) return super.onKeyDown(keyCode, event)

        val subtitleMenu = fc.fullscreenSubtitleMenu
        val audioMenu = fc.fullscreenAudioMenu
        val progressBar = fc.fullscreenProgressBar
        val controlList = fc.fullscreenRvControlButtons
        val audioList = fc.fullscreenRvAudioOptions
        val subtitleList = fc.fullscreenRvSubtitleOptions

        // 控制条隐藏时 TV 上确定键直接暂停/播放
        if (!fullscreenControlsVisible && DeviceTypes.isTv(this) &&
            (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)
        ) {
            if (IjkPlayerHelper.isPlaying(vodIjk)) IjkPlayerHelper.pause(vodIjk) else IjkPlayerHelper.play(vodIjk)
            fullscreenUpdatePlayPauseButton(fc)
            return true
        }
        val focusedView = currentFocus ?: return super.onKeyDown(keyCode, event)
        // Only matches a focused row whose parent or grandparent is the list.
        fun focusIn(list: View): Boolean = focusedView.parent == list || focusedView.parent?.parent == list

        when (keyCode) {
            // UP on a menu's first row closes it. UP on the SUBTITLE or AUDIO button opens that
            // menu if needed and selects its last row.
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (fullscreenControlsVisible) {
                    fullscreenResetControlsHideTimer(fc)
                }
                if (focusIn(subtitleList)) {
                    val holder = subtitleList.findContainingViewHolder(focusedView)
                    if (holder != null && holder.bindingAdapterPosition == 0) {
                        fullscreenHideSubtitleMenu(fc)
                        return true
                    }
                    return false
                }
                if (focusIn(audioList)) {
                    val holder = audioList.findContainingViewHolder(focusedView)
                    if (holder != null && holder.bindingAdapterPosition == 0) {
                        fullscreenHideAudioMenu(fc)
                        return true
                    }
                    return false
                }
                if (getFocusedFullscreenControlId(fc) == FullscreenControlId.SUBTITLE && subtitleMenu.visibility == View.VISIBLE) {
                    val size = fullscreenSubtitleAdapter?.items?.size ?: 0
                    subtitleList.setSelection((size - 1).coerceAtLeast(0))
                    return true
                }
                if (getFocusedFullscreenControlId(fc) == FullscreenControlId.SUBTITLE && subtitleMenu.visibility != View.VISIBLE) {
                    fullscreenShowSubtitleMenu(fc)
                    val size = fullscreenSubtitleAdapter?.items?.size ?: 0
                    subtitleList.setSelection((size - 1).coerceAtLeast(0))
                    return true
                }
                if (getFocusedFullscreenControlId(fc) == FullscreenControlId.AUDIO && audioMenu.visibility == View.VISIBLE) {
                    val size = fullscreenAudioAdapter?.items?.size ?: 0
                    audioList.setSelection((size - 1).coerceAtLeast(0))
                    return true
                }
                if (getFocusedFullscreenControlId(fc) == FullscreenControlId.AUDIO && audioMenu.visibility != View.VISIBLE) {
                    fullscreenShowAudioMenu(fc)
                    val size = fullscreenAudioAdapter?.items?.size ?: 0
                    audioList.setSelection((size - 1).coerceAtLeast(0))
                    return true
                }
                return false
            }
            // With the bar hidden, DOWN shows it and selects play/pause. From the seek bar it
            // moves to the button row, and on a button it is consumed. On a menu's last row it
            // closes the menu.
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!fullscreenControlsVisible) {
                    fullscreenToggleControlsVisibility(fc)
                    controlList.setSelection(fullscreenControlAdapter?.indexOfPlayPause() ?: 1)
                    return true
                }
                fullscreenResetControlsHideTimer(fc)
                if (focusedView.id == progressBar.id) {
                    controlList.setSelection(fullscreenControlAdapter?.indexOfPlayPause() ?: 1)
                    return true
                }
                if (getFocusedFullscreenControlId(fc) != null) {
                    return true
                }
                if (focusIn(subtitleList)) {
                    val position = subtitleList.findContainingViewHolder(focusedView)?.bindingAdapterPosition ?: -1
                    val size = fullscreenSubtitleAdapter?.items?.size ?: 0
                    if (position == size - 1) {
                        fullscreenHideSubtitleMenu(fc)
                        return true
                    }
                    return false
                }
                if (focusIn(audioList)) {
                    val position = audioList.findContainingViewHolder(focusedView)?.bindingAdapterPosition ?: -1
                    val size = fullscreenAudioAdapter?.items?.size ?: 0
                    if (position == size - 1) {
                        fullscreenHideAudioMenu(fc)
                        return true
                    }
                    return false
                }
                return false
            }
            // Sideways keys close an open menu. With the bar hidden on TV they seek 10 s back or
            // forward.
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (fullscreenControlsVisible) {
                    fullscreenResetControlsHideTimer(fc)
                }
                if (focusIn(subtitleList)) {
                    fullscreenHideSubtitleMenu(fc)
                    return true
                }
                if (focusIn(audioList)) {
                    fullscreenHideAudioMenu(fc)
                    return true
                }
                if (!fullscreenControlsVisible && DeviceTypes.isTv(this)) {
                    fullscreenSeekRelative(fc, if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 10000L else -10000L)
                    return true
                }
                return false
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> Unit
            else -> return super.onKeyDown(keyCode, event)
        }

        // 确定键
        if (fullscreenControlsVisible) {
            fullscreenResetControlsHideTimer(fc)
        }
        if (!fullscreenControlsVisible && DeviceTypes.isTv(this)) {
            if (IjkPlayerHelper.isPlaying(vodIjk)) IjkPlayerHelper.pause(vodIjk) else IjkPlayerHelper.play(vodIjk)
            fullscreenUpdatePlayPauseButton(fc)
            return true
        }
        // On TV the seek bar's centre key toggles playback. On touch devices it toggles the bar.
        if (focusedView.id == progressBar.id) {
            if (DeviceTypes.isTv(this)) {
                if (IjkPlayerHelper.isPlaying(vodIjk)) IjkPlayerHelper.pause(vodIjk) else IjkPlayerHelper.play(vodIjk)
                fullscreenUpdatePlayPauseButton(fc)
                return true
            }
            fullscreenToggleControlsVisibility(fc)
            return true
        }
        val focusedControl = getFocusedFullscreenControlId(fc)
        if (focusedControl != null) {
            onFullscreenControlClick(fc, focusedControl)
            return true
        }
        // The off row sits after the tracks. Example: with 2 tracks, position 2 turns subtitles
        // off. Rows map through the fullscreenSubtitleTracks snapshot.
        if (focusIn(subtitleList)) {
            val position = subtitleList.findContainingViewHolder(focusedView)?.bindingAdapterPosition ?: -1
            if (position != -1 && fullscreenSubtitleAdapter != null) {
                val names = fullscreenSubtitleTracks.map { it.label }
                if (position == (names + "关闭字幕").size - 1) {
                    vodTrackController?.selectSubtitle(null)
                    fullscreenCurrentSubtitleName = null
                    Toast.makeText(this, "字幕已关闭", Toast.LENGTH_SHORT).show()
                    if (fullscreenControlsVisible) {
                        fullscreenResetControlsHideTimer(fc)
                    }
                } else {
                    val option = fullscreenSubtitleTracks[position]
                    vodTrackController?.selectSubtitle(option)
                    fullscreenCurrentSubtitleName = option.label
                }
                fullscreenUpdateSubtitleButtonText(fc)
                fullscreenHideSubtitleMenu(fc)
            }
        } else if (focusIn(audioList)) {
            val position = audioList.findContainingViewHolder(focusedView)?.bindingAdapterPosition ?: -1
            // The bounds check keeps a stale row from indexing past the snapshot. The key is
            // consumed either way.
            if (position != -1 && fullscreenAudioAdapter != null && position < fullscreenAudioTracks.size) {
                val option = fullscreenAudioTracks[position]
                vodTrackController?.selectAudio(option)
                fullscreenCurrentAudioName = option.label
                fullscreenUpdateAudioButtonText(fc)
                fullscreenHideAudioMenu(fc)
                return true
            }
            return true
        } else {
            if (IjkPlayerHelper.isPlaying(vodIjk)) IjkPlayerHelper.pause(vodIjk) else IjkPlayerHelper.play(vodIjk)
            fullscreenUpdatePlayPauseButton(fc)
            return true
        }
        return true
    }

    /** Runs a fullscreen control button: the center key on the focused button, or a click on it. */
    fun onFullscreenControlClick(fc: FullscreenControlsBinding, id: FullscreenControlId) {
        when (id) {
            FullscreenControlId.PLAY_PAUSE -> {
                if (IjkPlayerHelper.isPlaying(vodIjk)) IjkPlayerHelper.pause(vodIjk) else IjkPlayerHelper.play(vodIjk)
                fullscreenUpdatePlayPauseButton(fc)
            }
            FullscreenControlId.REWIND -> {
                fullscreenSeekRelative(fc, -10000L)
            }
            FullscreenControlId.FORWARD -> {
                fullscreenSeekRelative(fc, 10000L)
            }
            FullscreenControlId.SUBTITLE -> {
                if (fc.fullscreenSubtitleMenu.visibility == View.VISIBLE) {
                    fullscreenHideSubtitleMenu(fc)
                } else {
                    fullscreenShowSubtitleMenu(fc)
                }
            }
            FullscreenControlId.AUDIO -> {
                if (fc.fullscreenAudioMenu.visibility == View.VISIBLE) {
                    fullscreenHideAudioMenu(fc)
                } else {
                    fullscreenShowAudioMenu(fc)
                }
            }
            FullscreenControlId.SPEED -> {
                // Steps the stored raw index and wraps it. Example: 2 (1.0x) becomes 3 (1.25x),
                // and 8 (3.0x) wraps to 0 (0.5x). The new index is saved before it is applied.
                val nextIndex = (fullscreenPlayerPrefs.getInt(PREF_PLAYBACK_SPEED_INDEX, 2) + 1) % PLAYBACK_SPEEDS.size
                fullscreenPlayerPrefs.edit().putInt(PREF_PLAYBACK_SPEED_INDEX, nextIndex).apply()
                vodIjk.setPlaybackSpeed(PLAYBACK_SPEEDS[nextIndex])
                fullscreenUpdateSpeedButton(fc)
            }
            FullscreenControlId.PREV_EPISODE -> {
                // Rebinding refreshes the title, the prev/next states and the tracks for the new
                // episode. If the switch fails, nothing changes.
                if (playPrevEpisode()) {
                    unbindFullscreenControls()
                    bindFullscreenControls()
                }
            }
            FullscreenControlId.NEXT_EPISODE -> {
                if (playNextEpisode()) {
                    unbindFullscreenControls()
                    bindFullscreenControls()
                }
            }
        }
    }

    /**
     * setIntent makes getIntent return the newest intent. The result of applyLaunchIntent is
     * ignored, so an intent without content leaves the page as it was.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        applyLaunchIntent(intent, true)
    }

    /**
     * Pausing comes before syncFullscreenKeepScreenOn, so the player no longer reports playing and
     * the keep-screen-on flag is cleared. The position is saved last.
     */
    override fun onPause() {
        super.onPause()
        if (vodIjkReady) {
            IjkPlayerHelper.pause(vodIjk)
        }
        syncFullscreenKeepScreenOn()
        savePreviewPosition()
    }

    /**
     * Reloads the decoder settings, then resumes rendering under PlayerLock.lock and reapplies the
     * volume, but only while the player is ready.
     */
    override fun onResume() {
        super.onResume()
        DecodeConfig.ensureLoaded()
        DecodeConfig.configure(this)
        if (vodIjkReady) {
            val controller = vodIjk.controller
            synchronized(PlayerLock.lock) {
                controller.resumeRender()
            }
            IjkPlayerHelper.applyVolume(vodIjk, this)
        }
        syncFullscreenKeepScreenOn()
    }
}
