package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.dorsalix.icarus.core_models.local.RemainingFlightTimeState

/**
 * Top panel bar: the remaining charge in percent as a filled bar, coloured against the low and
 * serious low thresholds, with marks at the charge needed to go home (yellow) and to land (red),
 * and the remaining flight time as text.
 */
class RemainingFlightTimeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    private val trackPaint = Paint().apply { color = ContextCompat.getColor(context, R.color.white_40) }
    private val fillPaint = Paint()
    private val markPaint = Paint().apply { strokeWidth = 2f * density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.white)
        textSize = 10f * density
    }

    private var state = RemainingFlightTimeState()

    fun setState(state: RemainingFlightTimeState) {
        this.state = state
        invalidate()
    }

    /**
     * Red at or below the serious low threshold, yellow at or below the low one, else green.
     */
    private fun fillColorRes(): Int {
        val charge = state.remainingCharge
        return when {
            state.seriousLowThreshold != null && charge <= state.seriousLowThreshold!! -> R.color.autofly_red
            state.lowBatteryThreshold != null && charge <= state.lowBatteryThreshold!! -> R.color.yellow
            else -> R.color.autofly_green
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            resolveSize((120 * density).toInt(), widthMeasureSpec),
            resolveSize((16 * density).toInt(), heightMeasureSpec)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val barHeight = 4f * density
        val w = width.toFloat()
        canvas.drawRect(0f, 0f, w, barHeight, trackPaint)
        fillPaint.color = ContextCompat.getColor(context, fillColorRes())
        canvas.drawRect(0f, 0f, w * state.remainingCharge.coerceIn(0, 100) / 100f, barHeight, fillPaint)
        drawMark(canvas, state.batteryToGoHome, R.color.yellow, barHeight)
        drawMark(canvas, state.batteryToLand, R.color.autofly_red, barHeight)
        state.flightTimeText?.let { canvas.drawText(it, 0f, barHeight + textPaint.textSize, textPaint) }
    }

    private fun drawMark(canvas: Canvas, percent: Int?, colorRes: Int, barHeight: Float) {
        percent ?: return
        markPaint.color = ContextCompat.getColor(context, colorRes)
        val x = width * percent.coerceIn(0, 100) / 100f
        canvas.drawLine(x, 0f, x, barHeight * 2, markPaint)
    }
}
