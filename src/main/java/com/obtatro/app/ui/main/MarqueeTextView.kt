/*
 * Draws one line of notice text in a gold paint and, when the text is wider than the view, slides
 * it once from the right edge until it is fully off the left over 20 seconds, then leaves it out
 * of sight there. A main-looper Handler reposts scrollRunnable about every 16 ms, and each run
 * derives the position from wall-clock time since startTime rather than from a frame count.
 * setNoticeText, setTextSizePx and onSizeChanged stop any running loop, re-measure and restart
 * from the right edge when needed, while hiding or detaching only stops it. scrolling marks text
 * with a pass still to finish; scrollRunning marks a scheduled loop.
 */
package com.obtatro.app.ui.main

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.obtatro.app.R

class MarqueeTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    
    private var noticeText: String = ""
    private val textPaint: Paint
    /**
     * Left x of the text in pixels: viewWidth when a pass starts, -textWidth when it ends, 0 for
     * text that fits.
     */
    private var scrollX = 0f
    private var scrolling = false
    private var scrollStarted = false
    private var startTime = 0L
    /**
     * Measured text width, compared with viewWidth to decide whether a scroll is needed.
     */
    private var textWidth = 0f
    /**
     * Set only in onSizeChanged, so it stays 0 until the first layout.
     */
    private var viewWidth = 0
    private var scrollRunning = false
    /**
     * Baseline that centres the text vertically, computed in onSizeChanged.
     */
    private var baselineY = 0f
    /**
     * Caps the measured width only when the parent's mode is AT_MOST or unspecified; EXACTLY
     * ignores it.
     */
    private var maxWidth: Int = Int.MAX_VALUE
    
    private val scrollDuration = 20000L // 20秒完成一次滚动
    private val handler = Handler(Looper.getMainLooper())
    private val scrollRunnable = object : Runnable {
        override fun run() {
            // Stops when a caller cleared scrollRunning or scrolling or emptied the text, so a
            // callback already posted ends without reposting itself.
            if (!scrollRunning || !scrolling || noticeText.isEmpty()) {
                scrollRunning = false
                return
            }
            
            val currentTime = System.currentTimeMillis()
            val elapsed = currentTime - startTime
            
            // 计算滚动位置（一次性滚动）
            if (elapsed < scrollDuration) {
                val progress = elapsed.toFloat() / scrollDuration.toFloat()
                // 线性插值计算滚动位置
                scrollX = viewWidth.toFloat() - (viewWidth + textWidth) * progress
                invalidate()
                // 按固定时间间隔刷新
                handler.postDelayed(this, 16) // 约60fps
            } else {
                // 滚动完成，停止动画
                scrolling = false
                // Pins the text exactly one text width left of zero, so once scrolling is false
                // onDraw's other branch keeps drawing it out of view.
                scrollX = -textWidth
                invalidate()
                scrollRunning = false
            }
        }
    }
    
    init {
        textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                16f,
                context.resources.displayMetrics
            )
            color = Color.rgb(255, 215, 0) // #FFD700 金黄色
            textAlign = Paint.Align.LEFT
        }

        // 从属性读取最大宽度限制
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeTextView)
            try {
                // Int.MAX_VALUE means no width cap.
                maxWidth = typedArray.getDimensionPixelSize(R.styleable.MarqueeTextView_marqueeMaxWidth, Int.MAX_VALUE)
            } finally {
                typedArray.recycle()
            }
        }
    }
    
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // 清理 Handler
        handler.removeCallbacks(scrollRunnable)
        // Also drops any other callbacks or messages queued on this view's handler.
        handler.removeCallbacksAndMessages(null)
        scrollRunning = false
    }
    
    /**
     * Reshowing reposts the runnable with the old startTime, so time spent hidden still counts
     * toward the 20 seconds and the text resumes further along, or finishes at once if the pass
     * has run out.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            // 隐藏时停止滚动并清理 Handler
            handler.removeCallbacks(scrollRunnable)
            scrollRunning = false
        } else if (visibility == View.VISIBLE) {
            // 显示时，如果需要滚动则重新启动
            if (scrolling && !scrollRunning) {
                scrollRunning = true
                handler.post(scrollRunnable)
            }
        }
    }
    
    /**
     * Before the first layout viewWidth is 0, so only the text and its width are stored here and
     * onSizeChanged makes the scroll decision later.
     */
    fun setNoticeText(text: String) {
        // 停止之前的滚动并清理 Handler
        handler.removeCallbacks(scrollRunnable)
        scrollRunning = false
        
        noticeText = text
        if (noticeText.isEmpty()) {
            scrollX = 0f
            scrolling = false
            invalidate()
            return
        }
        
        textWidth = textPaint.measureText(noticeText)
        scrollX = 0f
        
        if (viewWidth > 0) {
            // With viewWidth 400, text 300 wide stays still at x 0, while text 800 wide starts
            // scrolling from x 400.
            scrolling = textWidth > viewWidth
            if (scrolling) {
                scrollX = viewWidth.toFloat()
                scrollStarted = true
                startTime = System.currentTimeMillis()
                scrollRunning = true
                handler.post(scrollRunnable)
            }
        }
        
        invalidate()
    }
    
    /**
     * Re-running setNoticeText re-measures the text and restarts any scroll from the right edge;
     * with no text only a relayout is requested so the height follows the new size.
     */
    fun setTextSizePx(sizePx: Float) {
        if (textPaint.textSize == sizePx) return
        textPaint.textSize = sizePx
        if (noticeText.isNotEmpty()) {
            setNoticeText(noticeText)
        } else {
            requestLayout()
        }
    }
    
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Desired width is the full text width; for example text 800 wide under AT_MOST 600 with
        // no cap measures 600, and unspecified with maxWidth 500 gives 500.
        val desiredWidth = if (noticeText.isNotEmpty()) {
            textPaint.measureText(noticeText).toInt()
        } else {
            0
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)

        val width = when (widthMode) {
            MeasureSpec.EXACTLY -> widthSize
            MeasureSpec.AT_MOST -> minOf(desiredWidth, widthSize, maxWidth)
            else -> minOf(desiredWidth, maxWidth)
        }
        
        // Height fits one line: descent minus ascent, truncated to whole pixels.
        val desiredHeight = ((textPaint.descent() - textPaint.ascent()).toInt())
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)
        
        val height = when (heightMode) {
            MeasureSpec.EXACTLY -> heightSize
            MeasureSpec.AT_MOST -> minOf(desiredHeight, heightSize)
            else -> desiredHeight
        }
        
        setMeasuredDimension(width, height)
    }
    
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewWidth = w
        // Centring example: h 60, ascent -30 and descent 8 give 30 - (-22 / 2) = 41.
        baselineY = h / 2f - (textPaint.ascent() + textPaint.descent()) / 2f
        
        // 文字不为空时，初始化滚动状态
        if (noticeText.isNotEmpty()) {
            textWidth = textPaint.measureText(noticeText)
            // Every size change restarts the one-pass scroll from the right edge, discarding any
            // progress.
            handler.removeCallbacks(scrollRunnable)
            scrollRunning = false
            
            if (textWidth > 0) {
                // 如果文字宽度超过视图宽度，自动开始滚动
                scrolling = textWidth > viewWidth
                if (scrolling) {
                    scrollX = viewWidth.toFloat()
                    scrollStarted = true
                    startTime = System.currentTimeMillis()
                    scrollRunning = true
                    handler.post(scrollRunnable)
                } else {
                    scrollX = 0f
                }
            } else {
                scrolling = false
                scrollX = 0f
                invalidate()
            }
        }
    }
    
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        
        if (noticeText.isEmpty()) return
        
        if (scrolling && viewWidth > 0 && textWidth > 0) {
            // 绘制一次性滚动的文本：一份，画在 scrollX 处。Example with 400/800 and scrollX = -200:
            // one copy at -200. Nothing is drawn once scrollX has passed viewWidth + textWidth.
            if (scrollX < viewWidth + textWidth) {
                canvas.drawText(noticeText, scrollX, baselineY, textPaint)
            }
        } else {
            // 如果不需要滚动，直接从左侧显示. Still text has scrollX = 0; after a finished scroll
            // scrollX is -textWidth, so the text stays off the left edge.
            canvas.drawText(noticeText, scrollX, baselineY, textPaint)
        }
    }
}
