/*
 * Draws a fixed pitch scale with a round marker whose height follows the last value given to
 * updateGimbalPitch. That method clamps the value and invalidates only when it changes. onDraw
 * then places the stored pitch with yOf, so the view's measured height sets how many pixels one
 * degree takes.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A vertical scale beside the compass: its top is +30°, the horizon line 0° and its bottom -90°;
 * a marker shows the gimbal pitch.
 */
class GimbalPitchView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    /**
     * Pixels per dp, used to scale the stroke width and the default size.
     */
    private val density = resources.displayMetrics.density
    private val scalePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white_40)
        strokeWidth = 2f * density
    }
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.autofly_blue)
    }
    private var pitch = 0f

    fun updateGimbalPitch(pitch: Float) {
        // Values outside -90..30 pin the marker to an end, so 45 becomes 30 and -120 becomes -90.
        val clamped = pitch.coerceIn(MIN_PITCH, MAX_PITCH)
        // An unchanged pitch skips invalidate, so repeated equal readings cause no redraw.
        if (clamped == this.pitch) return
        this.pitch = clamped
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // resolveSize keeps the 12 by 40 dp default unless the parent's spec fixes or caps the
        // size.
        setMeasuredDimension(
            resolveSize((12 * density).toInt(), widthMeasureSpec),
            resolveSize((40 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        canvas.drawLine(cx, 0f, cx, height.toFloat(), scalePaint)
        canvas.drawLine(0f, yOf(0f), width.toFloat(), yOf(0f), scalePaint)
        canvas.drawCircle(cx, yOf(pitch), width / 3f, markerPaint)
    }

    /**
     * Maps 30 to the top (y 0) and -90 to the bottom (y height) in a straight line: with height
     * 80, pitch 0 gives 30/120*80 = 20 and -45 gives 75/120*80 = 50.
     */
    private fun yOf(value: Float): Float = (MAX_PITCH - value) / (MAX_PITCH - MIN_PITCH) * height

    private companion object {
        const val MIN_PITCH = -90f
        const val MAX_PITCH = 30f
    }
}
