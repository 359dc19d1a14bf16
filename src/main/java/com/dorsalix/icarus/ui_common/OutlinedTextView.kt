/*
 * TextView that draws its text twice per frame to give it an outline. First a thick rounded stroke
 * is drawn in strokeColor, then a normal fill is drawn on top in the text colour. The paint and
 * colour are switched between the two passes through the superclass, so the overridden
 * setTextColor only tracks the fill colour. Every compound padding is enlarged so the outer half
 * of the stroke is not clipped.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.ceil

class OutlinedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var strokeColor = Color.BLACK
    private var strokeWidthPx = 3f
    /**
     * Starts as the colour resolved during construction. After that only the setTextColor override
     * updates it.
     */
    private var fillColor = currentTextColor

    // since the fill will be draw on top of the stroke,
    // ensure there is enough padding to accommodate half the stroke,
    // plus 1 px to draw the nubs of the fill text down the sides
    private val strokePad get() = ceil((strokeWidthPx / 2).toDouble()).toInt() + 1

    /**
     * The internal passes call super.setTextColor directly, so the stroke colour never overwrites
     * fillColor.
     */
    override fun setTextColor(@ColorInt color: Int) {
        super.setTextColor(color)
        fillColor = color
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setPaintToStroke()
    }

    /**
     * With the default 3 px stroke, strokePad is ceil(1.5) + 1 = 3 px added on each side.
     */
    override fun getCompoundPaddingLeft(): Int {
        return super.getCompoundPaddingLeft() + strokePad
    }

    override fun getCompoundPaddingRight(): Int {
        return super.getCompoundPaddingRight() + strokePad
    }

    override fun getCompoundPaddingTop(): Int {
        return super.getCompoundPaddingTop() + strokePad
    }

    override fun getCompoundPaddingBottom(): Int {
        return super.getCompoundPaddingBottom() + strokePad
    }

    /**
     * Order matters: the fill drawn second covers the inner half of the stroke, so only the outer
     * half shows as an outline.
     */
    override fun onDraw(canvas: Canvas) {
        setPaintToStroke()
        super.onDraw(canvas)
        setPaintToFill()
        super.onDraw(canvas)
    }

    @Suppress("DEPRECATION")
    private fun setPaintToStroke() {
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = strokeWidthPx
        paint.strokeJoin = Paint.Join.ROUND
        super.setTextColor(strokeColor)
        // The shadow is cleared in both passes, so any shadow set on this view is never drawn.
        super.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
    }


    @Suppress("DEPRECATION")
    private fun setPaintToFill() {
        paint.style = Paint.Style.FILL
        paint.strokeWidth = 0f
        super.setTextColor(fillColor)
        super.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT)
    }
}
