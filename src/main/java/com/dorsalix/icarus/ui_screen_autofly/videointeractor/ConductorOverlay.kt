/*
 * Draws three fitted tracks over the video image. Each fit maps an image row y to a column x, so
 * each track becomes a line from the top row to the bottom row of the image, plus dots at the 25%
 * and 75% rows. Image coordinates are scaled into the viewport rectangle that VideoRegions.rgbRect
 * returns. The image size comes from the track, or else from the state's frame size. Nothing is
 * drawn when any of these inputs is missing.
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
import androidx.compose.ui.unit.dp

import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState

/**
 * Track t takes colour t modulo 3, so with three tracks each one gets its own colour.
 */
private val LINE_COLORS = listOf(Color.Red, Color(0xFF00C800), Color.Blue)
private val SAMPLE_ROW_FRACTIONS = doubleArrayOf(0.25, 0.75)

/**
 * Overlay 3 đường ConductorTrack: vẽ mỗi track là 1 đường x=f(y) + 2
 * chấm ở 25%/75% chiều cao, đo trong không gian ảnh gốc rồi quy ra khung
 * rgbRect trên viewport.
 */
@Composable
fun ConductorOverlay(state: VideoInteractionState, modifier: Modifier = Modifier) {
    val track = state.conductorTrack ?: return
    val fits = track.fits ?: return
    // repeat(3) below reads fits[0] to fits[2], so any other count would index out of range.
    if (fits.size != 3) return
    BoxWithConstraints(modifier.fillMaxSize()) {
        val rect = VideoRegions.rgbRect(state, constraints.maxWidth, constraints.maxHeight) ?: return@BoxWithConstraints
        // A zero track width falls back to frameWidth, and a null frameWidth becomes 0, which the
        // check below rejects so the division by w never sees zero.
        val w = track.width.takeIf { it > 0 } ?: state.frameWidth ?: 0
        val h = track.height.takeIf { it > 0 } ?: state.frameHeight ?: 0
        if (w <= 0 || h <= 0) return@BoxWithConstraints
        // The draw lambda is rebuilt only when fits, rect, w or h change.
        Canvas(Modifier.fillMaxSize(), remember(fits, rect, w, h) {
            val drawBlock: DrawScope.() -> Unit = {
                repeat(3) { t ->
                    val fit = fits[t]
                    val color = LINE_COLORS[t % LINE_COLORS.size]
                    // For example, fit.at(0) = 320 with w = 640 and rect.width = 1280 puts the
                    // line's top at rect.left + 640.
                    val start = Offset(rect.left + fit.at(0.0).toFloat() / w * rect.width, rect.top)
                    // The last image row, h - 1, is pinned to rect.bottom.
                    val end = Offset(rect.left + fit.at((h - 1).toDouble()).toFloat() / w * rect.width, rect.bottom)
                    drawLine(color, start, end, strokeWidth = 3.dp.toPx())
                    for (f in SAMPLE_ROW_FRACTIONS) {
                        // This uses f * h rather than h - 1, so for h = 480 the dots sit at rows
                        // 120 and 360, at exactly 25% and 75% of rect.height.
                        val sy = f * h
                        drawCircle(
                            color = color,
                            radius = 5.dp.toPx(),
                            center = Offset(
                                rect.left + fit.at(sy).toFloat() / w * rect.width,
                                rect.top + (sy / h).toFloat() * rect.height,
                            ),
                        )
                    }
                }
            }
            drawBlock
        })
    }
}
