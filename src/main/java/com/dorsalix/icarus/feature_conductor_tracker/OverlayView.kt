/*
 * Draws three fitted lines, two measurement spans and a status string over a view whose size can
 * differ from the frame the fits came from. submit stores the latest fits, status and frame size,
 * then schedules a redraw; onDraw reads that state and scales frame coordinates into view pixels
 * with separate x and y factors.
 */
package com.dorsalix.icarus.feature_conductor_tracker

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Transparent View that shows the tracked conductor lines, measurement
 * markers (horizontal spans at fixed fractions of the frame height), and a
 * status text line.
 *
 * drawLabel draws a stroke paint behind fill paint so text stays legible
 * against a video background.
 *
 * Thread safety: [submit] may be called from any thread; the fits and status
 * read by [onDraw] are volatile and the View is only invalidated via
 * [postInvalidateOnAnimation].
 */
class OverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    @Volatile private var fits: Array<ConductorDetector.Fit>? = null
    @Volatile private var status: String = "NO LINES"
    /**
     * Frame size used for scaling until the first submit replaces it.
     */
    private var frameW: Int = 1280
    private var frameH: Int = 720

    /**
     * Fractions of frame height where spans are measured; with frameH 720 they land on frame rows
     * 180 and 540.
     */
    private val dropRatios = doubleArrayOf(0.25, 0.75)
    private val lineCols = intArrayOf(Color.RED, Color.rgb(0, 200, 0), Color.BLUE)

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f; style = Paint.Style.STROKE }
    private val measPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW; strokeWidth = 2f }
    private val txtPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.YELLOW; textSize = 36f; isFakeBoldText = true }
    private val txtBg = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK; textSize = 36f; isFakeBoldText = true; style = Paint.Style.STROKE; strokeWidth = 6f
    }

    fun submit(f: Array<ConductorDetector.Fit>?, st: String, fw: Int, fh: Int) {
        this.fits = f; this.status = st; this.frameW = fw; this.frameH = fh
        postInvalidateOnAnimation()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Reading fits once keeps one array for the whole pass even if submit swaps it mid-draw.
        val f = fits
        // For example, a 1920-pixel-wide view over a 1280-pixel frame gives sx 1.5.
        val sx = width.toFloat() / frameW
        val sy = height.toFloat() / frameH

        if (f != null) {
            for (i in 0 until 3) {
                linePaint.color = lineCols[i]
                val x0 = f[i].at(0.0) * sx
                // Each line is evaluated by at on frame rows 0 and frameH - 1 and stretched from
                // the view's top to its bottom.
                val x1 = f[i].at(frameH - 1.0) * sx
                canvas.drawLine(x0.toFloat(), 0f, x1.toFloat(), height.toFloat(), linePaint)
                drawLabel(canvas, "L${i + 1}", (x0.toFloat() + 12f), (height * 0.09f), lineCols[i])
            }
            for (ratio in dropRatios) {
                val yFrame = ratio * frameH
                val yPx = yFrame * sy
                val xs = FloatArray(3) { (f[it].at(yFrame) * sx).toFloat() }
                canvas.drawLine(xs[0], yPx.toFloat(), xs[2], yPx.toFloat(), measPaint)
                for (x in xs) canvas.drawCircle(x, yPx.toFloat(), 8f, measPaint)
                // The three separations use at's frame-coordinate results without sx, so the
                // labels stay in frame pixels while the markers are drawn in view pixels.
                val gSepPx = (f[1].at(yFrame) - f[0].at(yFrame))
                val aBrkPx = (f[2].at(yFrame) - f[1].at(yFrame))
                val txtPx = (f[2].at(yFrame) - f[0].at(yFrame))
                drawLabel(canvas, "%.0f".format(gSepPx), (xs[0] + xs[1]) / 2 - 30f, yPx.toFloat() - 12f, Color.YELLOW)
                drawLabel(canvas, "%.0f".format(aBrkPx), (xs[1] + xs[2]) / 2 - 30f, yPx.toFloat() - 12f, Color.YELLOW)
                drawLabel(canvas, "L1-L3 %.0fpx".format(txtPx), xs[0] + 10f, yPx.toFloat() + 40f, Color.YELLOW)
            }
        }
        drawLabel(
            canvas, status, 20f, height - 24f,
            if (status.startsWith("TRACK")) Color.YELLOW else Color.rgb(255, 140, 0)
        )
    }

    private fun drawLabel(c: Canvas, t: String, x: Float, y: Float, col: Int) {
        c.drawText(t, x, y, txtBg)
        // txtPaint is shared by every label, so its colour is set again on each call.
        txtPaint.color = col
        c.drawText(t, x, y, txtPaint)
    }
}
