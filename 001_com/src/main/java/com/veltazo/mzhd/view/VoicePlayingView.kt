/*
 * Draws four rounded bars whose heights pulse while an endless 800 ms animator runs. The animator
 * only writes progress and invalidates; onDraw works out each bar's height from progress with a
 * phase shift for each bar. stop() resets progress to zero, which freezes the bars at fixed
 * heights, and detaching from the window cancels the animator.
 */
package com.veltazo.mzhd.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.veltazo.mzhd.R
import kotlin.math.abs

/**
 * 正在播放的跳动音柱：start()开始动画，stop()停止
 */
class VoicePlayingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val barCount = 4
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.color_main)
    }
    private val rect = RectF()
    private var progress = 0f
    private var animator: ValueAnimator? = null

    fun start() {
        if (animator?.isRunning == true) return
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 800
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            addUpdateListener {
                progress = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    fun stop() {
        animator?.cancel()
        animator = null
        progress = 0f
        invalidate()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
        animator = null
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val w = (width - paddingLeft - paddingRight).toFloat()
        val h = (height - paddingTop - paddingBottom).toFloat()
        if (w <= 0 || h <= 0) return
        // Bars and gaps share the width equally. Four bars and three gaps make seven slots, so 70
        // px of content gives 10 px bars whose left edges are 20 px apart.
        val gap = w / (barCount * 2 - 1)
        val radius = gap / 2
        for (i in 0 until barCount) {
            // 每根音柱错开相位，高度在20%~100%之间往复
            val phase = (progress + i * 0.25f) % 1f
            // This is a triangle wave over the phase: 0 gives 20%, 0.5 gives 100% and 1 gives 20%
            // again. At progress 0 the four bars stand at 20%, 60%, 100% and 60% of the height.
            val scale = 0.2f + 0.8f * (1f - abs(phase * 2f - 1f))
            val barHeight = h * scale
            val left = paddingLeft + i * gap * 2
            rect.set(left, paddingTop + h - barHeight, left + gap, paddingTop + h)
            canvas.drawRoundRect(rect, radius, radius, paint)
        }
    }
}
