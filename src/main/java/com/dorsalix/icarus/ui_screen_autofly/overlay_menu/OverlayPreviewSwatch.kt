/*
 * Draws a 40dp rounded, clickable tile that previews the guide shapes of one overlay option, and
 * calls onClick when tapped. A selected option gets a lighter background and a thicker blue
 * border. The composable builds a draw lambda for the option and hands it to Canvas. At draw time
 * the lambda calls drawPreviewGuide once per entry in option.shapes, in list order. Each guide's
 * geometry is computed from the canvas size at that moment.
 */
package com.dorsalix.icarus.ui_screen_autofly.overlay_menu

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_models.local.AutoflyOverlayShape
import com.dorsalix.icarus.core_models.local.screen.OverlayPreviewOption
import com.dorsalix.icarus.ui_common_compose.theme.autoflyBlue
import com.dorsalix.icarus.ui_common_compose.theme.white

/**
 * Small clickable tile that previews the guide shapes of an overlay option.
 */
@Composable
fun OverlayPreviewSwatch(
    option: OverlayPreviewOption,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The lambda is remembered with option as the key, so it is rebuilt only when a different
    // option arrives. Shapes later in the list are painted over earlier ones.
    val drawScope = remember<DrawScope.() -> Unit>(option) {
        {
            option.shapes.forEach { shape -> drawPreviewGuide(this, shape) }
        }
    }
    // Modifier order matters here. clip comes before background so the fill gets rounded corners.
    // The trailing padding(6.dp) shrinks the drawing area to 28dp square, so guides sit inside the
    // border.
    Canvas(
        modifier = modifier
            .size(SwatchSize)
            .clip(RoundedCornerShape(SwatchCorner))
            .background(
                if (option.isSelected) SelectedBackground else UnselectedBackground
            )
            .border(
                width = if (option.isSelected) 2.dp else 1.dp,
                color = if (option.isSelected) autoflyBlue else white.copy(alpha = 0.20f),
                shape = RoundedCornerShape(SwatchCorner)
            )
            .clickable(onClick = onClick)
            .padding(6.dp),
        onDraw = drawScope
    )
}

/**
 * All shapes share one inset box, padded by 16% of the shorter side. For an 84px square canvas,
 * padding is 13.44, the inner box is 57.12 wide and the centre is at 42. Stroke width and dot
 * radius are raw pixel values and are not scaled by density.
 */
private fun drawPreviewGuide(drawScope: DrawScope, shape: AutoflyOverlayShape) {
    val padding = drawScope.size.minDimension * PREVIEW_PADDING_FRACTION
    val w = drawScope.size.width
    val h = drawScope.size.height
    val innerW = w - 2 * padding
    val innerH = h - 2 * padding
    val centerX = padding + innerW / 2f
    val centerY = padding + innerH / 2f
    val color = white

    when (shape) {
        AutoflyOverlayShape.CROSS -> {
            // The two diagonals run corner to corner of the inset box, forming an X.
            drawScope.drawLine(
                color,
                Offset(padding, padding),
                Offset(padding + innerW, padding + innerH),
                strokeWidth = PREVIEW_STROKE
            )
            drawScope.drawLine(
                color,
                Offset(padding + innerW, padding),
                Offset(padding, padding + innerH),
                strokeWidth = PREVIEW_STROKE
            )
        }
        AutoflyOverlayShape.CENTER_VERTICAL_LINE -> {
            drawScope.drawLine(
                color,
                Offset(centerX, padding),
                Offset(centerX, padding + innerH),
                strokeWidth = PREVIEW_STROKE
            )
        }
        AutoflyOverlayShape.CENTER_HORIZONTAL_LINE -> {
            drawScope.drawLine(
                color,
                Offset(padding, centerY),
                Offset(padding + innerW, centerY),
                strokeWidth = PREVIEW_STROKE
            )
        }
        AutoflyOverlayShape.VERTICAL_LINES -> {
            // The gap is 55% of half the inner width. For innerW 57.12 the gap is about 15.7,
            // giving lines near x 26.3 and 57.7.
            val gap = innerW / 2f * PREVIEW_VERTICAL_LINES_FRACTION
            drawScope.drawLine(
                color,
                Offset(centerX - gap, padding),
                Offset(centerX - gap, padding + innerH),
                strokeWidth = PREVIEW_STROKE
            )
            drawScope.drawLine(
                color,
                Offset(centerX + gap, padding),
                Offset(centerX + gap, padding + innerH),
                strokeWidth = PREVIEW_STROKE
            )
        }
        // The constants count cells, not lines. Six columns give five vertical lines and four rows
        // give three horizontal lines, because the loops skip the outer edges (cellW is 9.52 for
        // innerW 57.12).
        AutoflyOverlayShape.GRID -> {
            val cellW = innerW / PREVIEW_GRID_V_LINES
            val cellH = innerH / PREVIEW_GRID_H_LINES
            for (i in 1 until PREVIEW_GRID_V_LINES) {
                val x = padding + i * cellW
                drawScope.drawLine(
                    color,
                    Offset(x, padding),
                    Offset(x, padding + innerH),
                    strokeWidth = PREVIEW_STROKE
                )
            }
            for (i in 1 until PREVIEW_GRID_H_LINES) {
                val y = padding + i * cellH
                drawScope.drawLine(
                    color,
                    Offset(padding, y),
                    Offset(padding + innerW, y),
                    strokeWidth = PREVIEW_STROKE
                )
            }
        }
        AutoflyOverlayShape.CIRCLE -> {
            // The radius is taken from the full minimum dimension, not the inner box. On a square
            // canvas 0.34 equals 0.5 minus the 0.16 padding, so the circle just touches the inset
            // box's edges.
            val radius = drawScope.size.minDimension * PREVIEW_CIRCLE_FRACTION
            drawScope.drawCircle(
                color,
                radius = radius,
                center = Offset(centerX, centerY),
                style = Stroke(width = PREVIEW_STROKE)
            )
        }
        AutoflyOverlayShape.DOT -> {
            // No style is given, so the dot is filled rather than stroked.
            drawScope.drawCircle(
                color,
                radius = PREVIEW_DOT_RADIUS,
                center = Offset(centerX, centerY)
            )
        }
    }
}

private const val PREVIEW_PADDING_FRACTION = 0.16f
private const val PREVIEW_CIRCLE_FRACTION = 0.34f
private const val PREVIEW_DOT_RADIUS = 3f
private const val PREVIEW_STROKE = 2.5f
private const val PREVIEW_VERTICAL_LINES_FRACTION = 0.55f
private const val PREVIEW_GRID_H_LINES = 4
private const val PREVIEW_GRID_V_LINES = 6
private val SwatchSize = 40.dp
private val SwatchCorner = 8.dp
/**
 * The alpha byte is FF, so both backgrounds are fully opaque.
 */
private val SelectedBackground = Color(0xFF3D3D3D)
private val UnselectedBackground = Color(0xFF1C1C1C)
