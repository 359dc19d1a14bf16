/*
 * Custom view that draws obstacle warnings around its center from the latest state given to
 * updateState, which stores it and requests a redraw. Nothing is drawn until that first call.
 * onDraw draws one stack of five coloured arcs per horizontal obstacle, each arc covering an equal
 * share of the full circle. It then draws two chevron clusters for the upward and downward
 * obstacles through drawVerticalObstacleArrow. Distance labels are formatted in metres or feet
 * according to updateMeasurementSystem, and renderDistanceLabels turns them off.
 */
package com.dorsalix.icarus.ui_common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.dorsalix.icarus.core_common.helpers.metricCheck
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleLevel
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyObstacleState
import com.dorsalix.icarus.core_models.local.obstacle.AutoflyVerticalObstacle
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class ObstacleAvoidanceView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Alpha out of 255, shared by the arc colours and the label paints, so everything drawn is
         * partly transparent.
         */
        private const val VIEW_OPACITY = 100
    }

    private var state: AutoflyObstacleState? = null
    private var isMetric: Boolean = true
    private val lineSpacing = 10f
    private var paintStrokeWidth = 5f
    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = paintStrokeWidth
    }

    var renderDistanceLabels = true
    /**
     * NONE maps to transparent, but the draw code also skips NONE explicitly, so nothing is
     * painted for it.
     */
    private val obstacleColors = mapOf(
        AutoflyObstacleLevel.NONE to Color.TRANSPARENT,
        AutoflyObstacleLevel.LEVEL_1 to Color.argb(VIEW_OPACITY, 255, 212, 20),
        AutoflyObstacleLevel.LEVEL_2 to Color.argb(VIEW_OPACITY, 224, 155, 4),
        AutoflyObstacleLevel.LEVEL_3 to Color.argb(VIEW_OPACITY, 240, 122, 31),
        AutoflyObstacleLevel.LEVEL_4 to Color.argb(VIEW_OPACITY, 255, 103, 33),
        AutoflyObstacleLevel.LEVEL_5 to Color.argb(VIEW_OPACITY, 148, 0, 0)
    )

    private val textPaint = Paint().apply {
        isAntiAlias = true
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
    }

    private val backgroundPaint = Paint().apply {
        isAntiAlias = true
        color = Color.LTGRAY
    }

    private val unit get() = if (isMetric) "m" else "ft"

    /**
     * These rects are reset in place on each draw rather than allocated per obstacle.
     */
    private val arcRect = RectF(0f, 0f, 0f, 0f)
    private val labelRect = RectF(0f, 0f, 0f, 0f)
    private val labelVerticalRect = RectF(0f, 0f, 0f, 0f)
    private val textBounds = Rect()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val state = this.state ?: return

        val centerX = width / 2f
        val centerY = height / 2f
        // With the default stroke of 5 this is 10 px between nested arcs.
        val arcSpacing = paintStrokeWidth + 5
        val textSize = min(width, height) / 20f
        textPaint.textSize = textSize
        paint.strokeWidth = paintStrokeWidth

        // Draw horizontal obstacle arcs
        state.obstacles.forEach { obstacle ->
            paint.color = obstacleColors[obstacle.level] ?: Color.TRANSPARENT

            if (obstacle.level != AutoflyObstacleLevel.NONE) {
                // Five arcs, each inset one arcSpacing further. For a 400x300 view, i=2 gives
                // radii 180 and 130, so the oval runs from (20,20) to (380,280).
                for (i in 0..4) {
                    val currentRadiusX = centerX - i * arcSpacing
                    val currentRadiusY = centerY - i * arcSpacing
                    arcRect.left = centerX - currentRadiusX
                    arcRect.top = centerY - currentRadiusY
                    arcRect.right = centerX + currentRadiusX
                    arcRect.bottom = centerY + currentRadiusY
                    // Adding 270 turns the canvas's 3 o'clock zero into 12 o'clock, so angle 0
                    // points up. The sweep centres the arc on that angle: with 8 obstacles it is
                    // 45°, drawn from 247.5° to 292.5°.
                    val startAngle = (obstacle.angle + 270) % 360
                    val sweepAngle = 360f / state.obstacles.size
                    canvas.drawArc(arcRect, startAngle - sweepAngle / 2, sweepAngle, false, paint)
                }
            }

            if (renderDistanceLabels && obstacle.level != AutoflyObstacleLevel.NONE && obstacle.drawLabel) {
                val angle = Math.toRadians(((obstacle.angle + 270) % 360).toDouble())
                // The label sits on an ellipse inset 2 arc spacings plus 100 px. With centerX 200
                // and centerY 150 the radii are 80 and 30.
                val labelX = centerX + (centerX - arcSpacing * 2 - 100) * cos(angle).toFloat()
                val labelY = centerY + (centerY - arcSpacing * 2 - 100) * sin(angle).toFloat()

                val distanceText = String.format(
                    "%.1f %s", obstacle.distance.metricCheck(isMetric), unit
                )

                textPaint.color = getLabelColorWithAlpha(obstacle.level)
                textPaint.getTextBounds(
                    distanceText, 0, distanceText.length, textBounds
                )
                labelRect.apply {
                    // Pads the measured text bounds by 5 px on every side for the rounded
                    // background.
                    left = labelX - textBounds.width() / 2 - 5f
                    top = labelY - textBounds.height() / 2 - 5f
                    right = labelX + textBounds.width() / 2 + 5f
                    bottom = labelY + textBounds.height() / 2 + 5f
                }

                // Adjust the alpha of the backgroundPaint and textPaint
                backgroundPaint.alpha = VIEW_OPACITY
                textPaint.alpha = VIEW_OPACITY

                canvas.drawRoundRect(labelRect, 5f, 5f, backgroundPaint)
                // The baseline is moved down by half the text height so the text sits roughly
                // centred on labelY.
                canvas.drawText(distanceText, labelX, labelY + textBounds.height() / 2, textPaint)
            }
        }

        // Draw vertical obstacle indicators
        val verticalArrowSpacing = centerY / (if (centerY > 200f) 3 else 6)
        drawVerticalObstacleArrow(canvas, state.upwardObstacle,
            centerX, centerY - verticalArrowSpacing, true)
        drawVerticalObstacleArrow(canvas, state.downwardObstacle,
            centerX, centerY + verticalArrowSpacing, false)
    }

    /**
     * Draws five 120 px wide chevrons, each 11 px further from the anchor in the arrow's
     * direction, with tips 10 px beyond their bases. The label goes on the opposite side of the
     * anchor, clusterHeight / 1.75 away: 55 / 1.75 ≈ 31.4 px.
     */
    private fun drawVerticalObstacleArrow(
        canvas: Canvas,
        obstacle: AutoflyVerticalObstacle,
        centerX: Float,
        centerY: Float,
        isUpward: Boolean,
    ) {
        paint.color = obstacleColors[obstacle.level] ?: Color.TRANSPARENT

        if (obstacle.level != AutoflyObstacleLevel.NONE) {
            val arrowDirection = if (isUpward) -1 else 1
            val arrowLength = lineSpacing
            val arrowSpacing = lineSpacing + 1

            val clusterHeight = arrowSpacing * 5

            for (i in 0 until 5) {
                // arrowDirection is -1 for upward, so the cluster stacks toward the top of the
                // view and each tip points up.
                val baseY = centerY + i * arrowSpacing * arrowDirection
                val tipY = baseY + arrowDirection * arrowLength
                val halfWidth = 120f / 2

                canvas.drawLine(centerX - halfWidth, baseY, centerX, tipY, paint)
                canvas.drawLine(centerX + halfWidth, baseY, centerX, tipY, paint)
            }

            if (renderDistanceLabels) {
                val distanceText = String.format(
                    "%.1f %s", obstacle.distance.metricCheck(isMetric), unit
                )

                textPaint.color = getLabelColorWithAlpha(obstacle.level)
                // Alpha is reset after setting the colour, because assigning color replaces the
                // paint's alpha with the colour's own.
                textPaint.alpha = VIEW_OPACITY
                textPaint.getTextBounds(
                    distanceText, 0, distanceText.length, textBounds
                )

                val labelY = centerY + (-arrowDirection * (clusterHeight / 1.75f))
                labelVerticalRect.apply {
                    left = centerX - textBounds.width() / 2 - 5f
                    top = labelY - textBounds.height() / 2 - 5f
                    right = centerX + textBounds.width() / 2 + 5f
                    bottom = labelY + textBounds.height() / 2 + 5f
                }

                canvas.drawRoundRect(labelVerticalRect, 5f, 5f, backgroundPaint)
                canvas.drawText(distanceText, centerX, labelY + textBounds.height() / 2, textPaint)
            }
        }
    }
    
    /**
     * Every level currently yields opaque black. Callers apply VIEW_OPACITY afterwards.
     */
    private fun getLabelColorWithAlpha(level: AutoflyObstacleLevel): Int {
        return when (level) {
            AutoflyObstacleLevel.NONE,
            AutoflyObstacleLevel.LEVEL_1,
            AutoflyObstacleLevel.LEVEL_2,
            AutoflyObstacleLevel.LEVEL_3,
            AutoflyObstacleLevel.LEVEL_4,
            AutoflyObstacleLevel.LEVEL_5 -> Color.BLACK
        }
    }

    /**
     * invalidate schedules onDraw, so the new state appears on the next frame.
     */
    fun updateState(newState: AutoflyObstacleState) {
        state = newState
        invalidate()
    }

    fun updateMeasurementSystem(isMetric: Boolean) {
        this.isMetric = isMetric
        invalidate()
    }
}
