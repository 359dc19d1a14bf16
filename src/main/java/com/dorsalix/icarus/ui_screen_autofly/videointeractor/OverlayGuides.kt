/*
 * Draws guide shapes over the video area when overlay settings are enabled. OverlayGuides picks a
 * shape list by the stored overlay position and asks VideoRegions for the video rectangle within
 * the measured canvas. drawGuide then renders each shape against that rectangle with one shared
 * color and stroke. Disabled settings, an unknown position or no rectangle all yield no drawing.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.dorsalix.icarus.core_models.local.AutoflyOverlayShape
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.core_models.local.screen.VideoContentRect
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState

/**
 * Stroke width in pixels is thickness times MAX_THICKNESS, floored at MIN_THICKNESS.
 */
private const val MIN_THICKNESS = 1f
private const val MAX_THICKNESS = 30f

/**
 * Circle radius is size times MAX_CIRCLE_RADIUS, floored at MIN_CIRCLE_RADIUS.
 */
private const val MIN_CIRCLE_RADIUS = 10f
private const val MAX_CIRCLE_RADIUS = 200f

/**
 * Cell counts across and down for GRID. Only interior lines are drawn, so there are 5 vertical
 * lines and 3 horizontal ones.
 */
private const val VERTICAL_GRID_LINES = 6
private const val HORIZONTAL_GRID_LINES = 4

@Composable
fun OverlayGuides(
    state: VideoInteractionState,
    modifier: Modifier = Modifier,
) {
    val settings = state.overlaySettings
    if (!settings.enabled) return

    // An overlayPosition outside the list's range gives null, so nothing is drawn.
    val supported = AutoflySupportedOverlays.overlays
        .getOrNull(settings.overlayPosition) ?: return

    BoxWithConstraints(
        modifier = modifier.fillMaxSize()
    ) {
        // The video rectangle is computed against this pixel size, so the guides follow layout
        // size changes.
        val canvasW = constraints.maxWidth
        val canvasH = constraints.maxHeight

        // A null result skips the canvas entirely.
        val rgbRect = VideoRegions.rgbRect(
            state = state,
            surfaceW = canvasW,
            surfaceH = canvasH,
        ) ?: return@BoxWithConstraints

        val color = Color(settings.color)
        // Thickness 0.5 gives 15 px, while 0.02 gives 0.6 px, which is raised to 1 px.
        val strokePx = (settings.thickness * MAX_THICKNESS).coerceAtLeast(MIN_THICKNESS)

        // The draw lambda is rebuilt only when a key changes. settings is a key because size is
        // read from it inside the lambda.
        val drawLambda = remember(supported, rgbRect, color, strokePx, settings) {
            { drawScope: DrawScope ->
                supported.forEach { shape ->
                    drawGuide(
                        scope = drawScope,
                        shape = shape,
                        rgbRect = rgbRect,
                        color = color,
                        strokePx = strokePx,
                        sizeVal = settings.size,
                    )
                }
            }
        }

        Canvas(modifier = Modifier.fillMaxSize(), drawLambda)
    }
}

/**
 * Every position comes from the rectangle's left, top, width and height; cx and cy are its center.
 */
private fun drawGuide(
    scope: DrawScope,
    shape: AutoflyOverlayShape,
    rgbRect: VideoContentRect,
    color: Color,
    strokePx: Float,
    sizeVal: Float,
) {
    val left = rgbRect.left
    val top = rgbRect.top
    val w = rgbRect.width
    val h = rgbRect.height

    val cx = left + (w / 2f)
    val cy = top + (h / 2f)

    when (shape) {
        // The two diagonals run corner to corner, forming an X, not a plus.
        AutoflyOverlayShape.CROSS -> {
            scope.drawLine(
                color = color,
                start = Offset(left, top),
                end = Offset(left + w, top + h),
                strokeWidth = strokePx,
            )
            scope.drawLine(
                color = color,
                start = Offset(left + w, top),
                end = Offset(left, top + h),
                strokeWidth = strokePx,
            )
        }

        AutoflyOverlayShape.CENTER_VERTICAL_LINE -> {
            scope.drawLine(
                color = color,
                start = Offset(cx, top),
                end = Offset(cx, top + h),
                strokeWidth = strokePx,
            )
        }

        AutoflyOverlayShape.CENTER_HORIZONTAL_LINE -> {
            scope.drawLine(
                color = color,
                start = Offset(left, cy),
                end = Offset(left + w, cy),
                strokeWidth = strokePx,
            )
        }

        AutoflyOverlayShape.VERTICAL_LINES -> {
            // With w 1000 and size 0.5, the offset is 250, so the lines sit at cx-250 and cx+250.
            // Size 1 puts them on the edges.
            val offset = (w / 2f) * sizeVal
            val x1 = cx - offset
            val x2 = cx + offset
            scope.drawLine(color, Offset(x1, top), Offset(x1, top + h), strokePx)
            scope.drawLine(color, Offset(x2, top), Offset(x2, top + h), strokePx)
        }

        AutoflyOverlayShape.GRID -> {
            // With w 600, cellW is 100, so the vertical lines fall at left+100 through left+500.
            // The border is never drawn.
            val cellW = w / VERTICAL_GRID_LINES
            val cellH = h / HORIZONTAL_GRID_LINES

            for (i in 1 until VERTICAL_GRID_LINES) {
                val x = left + (i * cellW)
                scope.drawLine(
                    color = color,
                    start = Offset(x, top),
                    end = Offset(x, top + h),
                    strokeWidth = strokePx,
                )
            }
            for (j in 1 until HORIZONTAL_GRID_LINES) {
                val y = top + (j * cellH)
                scope.drawLine(
                    color = color,
                    start = Offset(left, y),
                    end = Offset(left + w, y),
                    strokeWidth = strokePx,
                )
            }
        }

        AutoflyOverlayShape.CIRCLE -> {
            // Size 0.5 gives a radius of 100, while 0.03 gives 6, which is raised to 10. The
            // radius ignores the rectangle's size.
            val r = (MAX_CIRCLE_RADIUS * sizeVal).coerceAtLeast(MIN_CIRCLE_RADIUS)
            scope.drawCircle(
                color = color,
                radius = r,
                center = Offset(cx, cy),
                style = Stroke(width = strokePx),
            )
        }

        AutoflyOverlayShape.DOT -> {
            // This ring has a fixed radius, and sizeVal does not affect it.
            val dotRadius = 4f
            scope.drawCircle(
                color = color,
                radius = dotRadius,
                center = Offset(cx, cy),
                style = Stroke(width = strokePx),
            )
        }
    }
}
