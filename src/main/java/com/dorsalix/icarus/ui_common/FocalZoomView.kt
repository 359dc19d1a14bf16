/*
 * Draws a vertical zoom control on one Canvas. A plus button sits in a square at the top and a
 * minus button in a square at the bottom. Between them is a track of shrinking tick marks with a
 * white slider that shows the current zoom. setState supplies the range and value, and onLayout
 * derives the Y bands that both onDraw and onTouchEvent read, so layout must run before drawing or
 * touch handling gives sensible positions. Touches never change currentZoom directly; they only
 * fire callbacks, and the slider moves when setState is next called.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.dorsalix.icarus.core_common.ui.visibleElseGone
import com.dorsalix.icarus.core_models.local.FocalZoomState

/**
 * Vertical focal-zoom ladder painted on a single Canvas.
 */
class FocalZoomView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Receives a zoom delta in range units, positive for an upward drag; see ACTION_MOVE.
     */
    var onZoomStep: ((deltaMultiplier: Float) -> Unit)? = null
    /**
     * Receives an absolute zoom computed from a short tap on the track.
     */
    var onZoomTo: ((multiplier: Float) -> Unit)? = null
    var onLevelUp: (() -> Unit)? = null
    var onLevelDown: (() -> Unit)? = null

    /**
     * Bounds for currentZoom and for the slider mapping; setState replaces them with the first and
     * last gear when gears is not empty.
     */
    private var minZoom = 1f
    private var maxZoom = 10f
    private var currentZoom = 1f
    /**
     * Only the first and last entries are read, to set the range; the whole list is also compared
     * to decide whether to redraw.
     */
    private var gears: List<Float> = listOf(1f, 2f, 5f, 10f)

    // ---- layout positions (computed in onLayout) ----
    private var upMarkTextY = 0f    // bottom of the max zoom text
    /**
     * Equals the view width, so the plus square ends here; a tap released above it counts as a
     * plus press.
     */
    private var upDividerY = 0f
    private var downDividerY = 0f
    private var downMarkTextY = 0f  // top of the min zoom text
    /**
     * The slider's top edge sits at sliderTopY at maxZoom and at sliderBottomY at minZoom.
     */
    private var sliderTopY = 0f
    private var sliderBottomY = 0f

    // ---- dimensions in px ----
    private val density = context.resources.displayMetrics.density
    private val bgPaddingPx = 2f * density
    private val bgRadiusPx = 2f * density
    private val markTextSizePx = 12f * density
    private val dotRadiusPx = 2f * density
    private val dotGapPx = 4f * density
    private val sliderHeightPx = 26f * density
    private val dividerHeightPx = 1f * density

    // ---- paints ----
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0x99000000.toInt()
        style = Paint.Style.FILL
    }

    private val markTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textSize = markTextSizePx
        textAlign = Paint.Align.CENTER
    }

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFCCCCCC.toInt()
        style = Paint.Style.FILL
    }

    private val sliderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.FILL
    }

    // Zoom value text on the slider
    private val sliderTextPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 12f * density
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
    }

    private val sliderLabelPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textSize = 7f * density
        textAlign = Paint.Align.CENTER
        style = Paint.Style.FILL
    }

    private val dividerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = 0xFFCCCCCC.toInt()
        style = Paint.Style.FILL
    }

    private val bmpPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        isFilterBitmap = true
        isDither = true
    }

    /**
     * Decoded on first draw; if decoding yields null, that button is simply not painted.
     */
    private val plusBitmap: Bitmap? by lazy { BitmapFactory.decodeResource(resources, R.drawable.cp_zoom_plus) }
    private val minusBitmap: Bitmap? by lazy { BitmapFactory.decodeResource(resources, R.drawable.cp_zoom_minus) }
    private val plusDisabledBitmap: Bitmap? by lazy { BitmapFactory.decodeResource(resources, R.drawable.cp_zoom_plus_unclick) }
    private val minusDisabledBitmap: Bitmap? by lazy { BitmapFactory.decodeResource(resources, R.drawable.cp_zoom_minus_unclick) }

    private var touchDownY = 0f
    private var touchDownTime = 0L
    private var lastMoveY = 0f
    /**
     * A press released within this many milliseconds counts as a tap, however far the finger
     * moved.
     */
    private val clickIntervalMs = 200L
    /**
     * Measured from the last position that fired onZoomStep, not from the down point.
     */
    private val dragThresholdPx = 10f * density

    fun setState(state: FocalZoomState) {
        visibleElseGone(state.visible)
        isEnabled = state.enabled
        // Disabled also makes onTouchEvent ignore input.
        alpha = if (state.enabled) 1f else 0.5f
        val newMin = if (state.gears.isNotEmpty()) state.gears.first() else state.minZoom
        val newMax = if (state.gears.isNotEmpty()) state.gears.last() else state.maxZoom
        // Computed before the fields are overwritten; the raw incoming zoom is compared with the
        // stored clamped one within a small tolerance.
        val needsRedraw = newMin != minZoom
                || newMax != maxZoom
                || kotlin.math.abs(state.currentZoom - currentZoom) > 0.0001f
                || state.gears != gears
        minZoom = newMin
        maxZoom = newMax
        gears = state.gears
        // Clamps into the range, e.g. range 1..10 with an incoming 12 stores 10.
        currentZoom = Math.min(maxZoom, Math.max(minZoom, state.currentZoom))
        if (needsRedraw) invalidate()
    }

    // ================= Layout =================
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val w = width.toFloat()
        val h = height.toFloat()

        // The plus and minus buttons are square (w x w) at the top and bottom
        upDividerY = w
        downDividerY = h - w

        upMarkTextY = upDividerY + markTextSizePx
        // One line height of the mark font above the lower divider, so the min label fits between
        // the track and the minus square.
        downMarkTextY = downDividerY - (markTextPaint.fontMetrics.bottom - markTextPaint.fontMetrics.top)

        // Slider travels between the two mark texts
        sliderTopY = upMarkTextY
        // The slider's top edge travels from just under the max text down to where its bottom edge
        // meets the min text. Example: w=40, h=300, density 2 gives a track starting at 64 px.
        sliderBottomY = downMarkTextY - sliderHeightPx
    }

    // ================= Drawing =================
    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()

        // Order matters: the slider is painted after the ticks so it covers them, and the buttons
        // go last.
        drawBackground(canvas, w, h)
        drawMarkText(canvas, w)
        drawDots(canvas, w)
        drawSlider(canvas, w)
        drawSymbols(canvas, w, h)
    }

    private fun drawBackground(canvas: Canvas, w: Float, h: Float) {
        val rect = RectF(bgPaddingPx, bgPaddingPx, w - bgPaddingPx, h - bgPaddingPx)
        canvas.drawRoundRect(rect, bgRadiusPx, bgRadiusPx, bgPaint)
    }

    private fun drawMarkText(canvas: Canvas, w: Float) {
        val cx = w / 2f

        // Upper divider
        canvas.drawRect(
            RectF(bgPaddingPx + 2f * density, upDividerY, w - bgPaddingPx - 2f * density, upDividerY + dividerHeightPx),
            dividerPaint
        )
        // Lower divider
        val dividerTopY = downDividerY - dividerHeightPx
        canvas.drawRect(
            RectF(bgPaddingPx + 2f * density, dividerTopY, w - bgPaddingPx - 2f * density, downDividerY),
            dividerPaint
        )

        // ---- mark text (fixed X) ----
        val fm = markTextPaint.fontMetrics
        // Subtracting the descent puts the bottom of the label's text box at upMarkTextY.
        val upTextY = upMarkTextY - fm.bottom
        // Labels are truncated to whole numbers, so a maximum of 2.5 reads 2X.
        canvas.drawText("${maxZoom.toInt()}X", cx, upTextY, markTextPaint)

        // fm.top is negative, so this baseline puts the top of the label's text box at
        // downMarkTextY.
        val downTextY = downMarkTextY - fm.top
        canvas.drawText("${minZoom.toInt()}X", cx, downTextY, markTextPaint)
    }

    private fun drawDots(canvas: Canvas, w: Float) {
        // Distance between tick tops: 2 dp radius twice plus 4 dp gap gives 8 dp, or 16 px at
        // density 2.
        val dotSpacing = dotRadiusPx * 2 + dotGapPx
        if (dotSpacing == 0f) return
        // Used only to size the width step. Example: a 160 px span with 16 px spacing gives 10.
        val dotCount = ((downMarkTextY - upMarkTextY) / dotSpacing).toInt()
        if (dotCount == 0) return

        // Marks shrink from w / 3 at the top towards w / 12 at the bottom
        val upDividerLength = w / 3
        val downDividerLength = w / 12

        // With w=40 and 10 steps, each tick is (13.3 - 3.3) / 10 = 1 px shorter than the one above
        // it.
        val widthStep = (upDividerLength - downDividerLength) / dotCount
        var currentLength = upDividerLength.toFloat()

        var currentY = upMarkTextY
        while (true) {
            currentY += dotSpacing
            // The first tick lands one spacing below the max label and the loop stops one spacing
            // before the min label. In the 160 px example only 8 ticks are drawn, so the lengths
            // end near 6.3 px, not w / 12.
            if (!(currentY < downMarkTextY - dotSpacing)) return
            val left = (w - currentLength) / 2f
            val right = (w + currentLength) / 2f
            // The tick is a bar dotRadiusPx tall, not a circle.
            canvas.drawRect(left, currentY, right, currentY + dotRadiusPx, dotPaint)
            currentLength -= widthStep
        }
    }

    private fun drawSlider(canvas: Canvas, w: Float) {
        // The floor avoids dividing by zero when min equals max; then the clamped zoom equals min,
        // ratio is 0 and the slider rests at the bottom.
        val range = (maxZoom - minZoom).coerceAtLeast(0.0001f)
        val ratio = ((currentZoom - minZoom) / range).coerceIn(0f, 1f)

        // Example: range 1..10 with zoom 5.5 gives ratio 0.5, halfway between sliderBottomY and
        // sliderTopY.
        val sliderY = (sliderBottomY - (sliderBottomY - sliderTopY) * ratio)
        val rect = RectF(0f, sliderY, w, sliderY + sliderHeightPx)
        canvas.drawRoundRect(rect, 2f * density, 2f * density, sliderPaint)

        // Two-line label: "ZOOM" centered at 35% of the slider height,
        // the zoom value centered at 72%
        val zoomTextY = rect.top + sliderHeightPx * 0.35f -
                (sliderLabelPaint.fontMetrics.bottom + sliderLabelPaint.fontMetrics.top) / 2f
        canvas.drawText("ZOOM", rect.centerX(), zoomTextY, sliderLabelPaint)

        // Subtracting the mean of the bottom and top metrics moves the baseline so the glyph box
        // is centred on the target height.
        val valueTextY = rect.top + sliderHeightPx * 0.72f -
                (sliderTextPaint.fontMetrics.bottom + sliderTextPaint.fontMetrics.top) / 2f
        canvas.drawText(formatZoom(currentZoom) + "X", rect.centerX(), valueTextY, sliderTextPaint)
    }

    private fun drawSymbols(canvas: Canvas, w: Float, h: Float) {
        // Each button is a square whose side is the view width, matching the divider positions set
        // in onLayout.
        val symbolSize = w.toInt()

        // ---- plus at top ----
        val plusDst = Rect(0, 0, symbolSize, symbolSize)
        // The plus button shows its greyed bitmap once the zoom reaches the maximum; the minus
        // button does the same at the minimum.
        val plusBmp = if (currentZoom >= maxZoom) plusDisabledBitmap else plusBitmap
        plusBmp?.let { canvas.drawBitmap(it, null, plusDst, bmpPaint) }

        // ---- minus at bottom ----
        val minusTop = (h - w).toInt()
        val minusDst = Rect(0, minusTop, symbolSize, minusTop + symbolSize)
        val minusBmp = if (currentZoom <= minZoom) minusDisabledBitmap else minusBitmap
        minusBmp?.let { canvas.drawBitmap(it, null, minusDst, bmpPaint) }
    }

    // ================= Touch =================
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false lets a disabled view pass touches on to its parent.
        if (!isEnabled) return false
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownY = event.y
                lastMoveY = event.y
                touchDownTime = SystemClock.uptimeMillis()
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // Drags count only if the gesture began on the track, judged by the down point
                // rather than the current one.
                if (touchDownY > upDividerY && touchDownY < downDividerY) {
                    val deltaY = event.y - lastMoveY
                    if (Math.abs(deltaY) > dragThresholdPx) {
                        val range = (maxZoom - minZoom).coerceAtLeast(0.0001f)
                        val trackH = (sliderBottomY - sliderTopY).coerceAtLeast(1f)
                        // Negated because screen Y grows downwards, so an upward drag raises zoom.
                        // Example: a 200 px track, range 9 and a 20 px upward move give +0.9.
                        val stepMultiplier = -deltaY / trackH * range
                        onZoomStep?.invoke(stepMultiplier)
                        // Updated only when a step fires, so moves below the threshold add up
                        // until one crosses it.
                        lastMoveY = event.y
                    }
                }
                true
            }
            MotionEvent.ACTION_UP -> {
                val duration = SystemClock.uptimeMillis() - touchDownTime
                // Decided by elapsed time alone, so a quick drag also fires a tap action at the
                // release point.
                if (duration < clickIntervalMs) {
                    // Short press
                    when {
                        // Uses the release Y, so a tap that starts on the track and ends in a
                        // button square triggers that button.
                        event.y < upDividerY -> onLevelUp?.invoke()
                        event.y > downDividerY -> onLevelDown?.invoke()
                        else -> emitZoomFromY(event.y)
                    }
                }
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    private fun emitZoomFromY(pointY: Float) {
        // The tap Y is mapped as if it were the slider's top edge. Example: a track from 64 to 200
        // with a tap at 132 gives ratio 0.5, so range 1..10 emits 5.5.
        val ty = pointY.coerceIn(sliderTopY, sliderBottomY)
        val trackH = (sliderBottomY - sliderTopY).coerceAtLeast(1f)
        val ratio = 1f - (ty - sliderTopY) / trackH
        val zoom = minZoom + ratio * (maxZoom - minZoom)
        onZoomTo?.invoke(zoom)
    }

    /**
     * Whole values print without decimals (2 becomes "2"); other values keep one decimal in the
     * default locale's format, for example "2.5".
     */
    private fun formatZoom(v: Float) = if (v == v.toInt().toFloat()) v.toInt().toString() else String.format("%.1f", v)
}
