package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat

/**
 * A ring around the capture button. While indeterminate, an arc spins around it; otherwise
 * nothing is drawn.
 */
class ProgressRingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 3f * resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.autofly_blue)
    }
    private val bounds = RectF()
    private var indeterminate = false
    private var startAngle = 0f

    fun setIndeterminate(indeterminate: Boolean) {
        if (this.indeterminate == indeterminate) return
        this.indeterminate = indeterminate
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (!indeterminate) return
        val inset = paint.strokeWidth / 2
        bounds.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(bounds, startAngle, 90f, false, paint)
        // Each frame moves the arc on, so it spins for as long as it stays indeterminate.
        startAngle = (startAngle + 8f) % 360f
        postInvalidateOnAnimation()
    }
}
