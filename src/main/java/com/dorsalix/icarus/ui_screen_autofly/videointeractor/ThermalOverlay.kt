/*
 * Draws thermal readings over the video, and only while state.isThermalLens is true. A white
 * outline tracks the rectangle being dragged. A finished region gets an orange box, min and max
 * dots and an avg/min/max label, and a spot reading gets a dot with one label. Region and spot
 * results each hide after a fixed delay, which restarts whenever the caller passes a new trigger
 * id. Normalized points in the state are placed against the rect computed for the current box
 * size.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.dorsalix.icarus.core_common.helpers.tempMetricCheck
import com.dorsalix.icarus.core_common.oneDigitAfterDot
import com.dorsalix.icarus.core_models.local.screen.VideoContentRect
import com.dorsalix.icarus.core_models.local.screen.VideoInteractionState
import com.dorsalix.icarus.ui_common_compose.common.AppLabel
import com.dorsalix.icarus.ui_common_compose.theme.black60
import com.dorsalix.icarus.ui_common_compose.theme.orange
import com.dorsalix.icarus.ui_common_compose.theme.white

import kotlinx.coroutines.delay
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Region results stay visible for 8 seconds after each trigger, longer than the 5 seconds for a
 * spot.
 */
private const val REGION_VISIBLE_MS = 8_000L
private const val SPOT_VISIBLE_MS = 5_000L
/**
 * The same two colors mark the min and max dots and their label lines, so each dot matches its
 * text.
 */
private val MIN_COLOR = Color(0xFF42A5F5)
private val MAX_COLOR = Color(0xFFEF5350)

/**
 * The three screen-coordinate inputs are drawn as given, and only the region min and max points
 * are mapped through the computed rect.
 */
@Composable
fun ThermalOverlay(
    state: VideoInteractionState,
    spotScreen: Offset?,
    spotTriggerId: Int,
    liveRect: Pair<Offset, Offset>?,
    regionScreen: Pair<Offset, Offset>?,
    regionTriggerId: Int,
    modifier: Modifier = Modifier,
) {
    if (!state.isThermalLens) return
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // The rect is nullable, and when it is null the region result is skipped while the live
        // outline and spot still draw.
        val rect = VideoRegions.thermalRect(state, constraints.maxWidth, constraints.maxHeight)

        // The in-progress drag outline has no timeout and shows for as long as the caller passes a
        // non-null pair.
        if (liveRect != null) {
            Canvas(Modifier.fillMaxSize()) {
                drawRectOutline(liveRect.first, liveRect.second, white, 1.5.dp.toPx(), 4.dp.toPx())
            }
        }

        val region = state.thermalRegion
        if (regionScreen != null && region != null && rect != null) {
            // Region result stays on screen for a while after each new trigger.
            var visible by remember { mutableStateOf(true) }
            // Keying on regionTriggerId cancels any pending hide and starts a fresh 8-second
            // window, so a repeat trigger with a new id makes a region visible again after it has
            // timed out.
            LaunchedEffect(regionTriggerId) {
                visible = true
                delay(REGION_VISIBLE_MS)
                visible = false
            }
            if (visible) {
                // Each point is scaled into the rect, so with rect left 100, top 50 and width 400
                // by height 300, the point (0.5, 0.25) lands at (300, 125).
                val minPos = region.minPoint?.let { toScreen(it, rect) }
                val maxPos = region.maxPoint?.let { toScreen(it, rect) }

                Canvas(Modifier.fillMaxSize()) {
                    // A corner of 0 makes drawRectOutline use a plain sharp rectangle, unlike the
                    // rounded live outline.
                    drawRectOutline(regionScreen.first, regionScreen.second, orange, 2.dp.toPx(), 0f)
                    minPos?.let { drawCircle(MIN_COLOR, 5.dp.toPx(), it) }
                    maxPos?.let { drawCircle(MAX_COLOR, 5.dp.toPx(), it) }
                }

                // Taking max and min keeps the label beside the box's top-right corner for any
                // drag direction: corners (200,50) and (100,150) give right 200 and top 50.
                val right = maxOf(regionScreen.first.x, regionScreen.second.x)
                val top = minOf(regionScreen.first.y, regionScreen.second.y)
                Column(
                    modifier = Modifier
                        .offset { IntOffset((right + 6.dp.toPx()).roundToInt(), top.roundToInt()) }
                        .clip(RoundedCornerShape(4.dp))
                        .background(black60)
                        .padding(horizontal = 6.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppLabel(
                        text = "avg ${formatTemp(region.averageC, state.isMetric)}",
                        color = white,
                        fontSize = 11.sp
                    )
                    AppLabel(
                        text = "min ${formatTemp(region.minC, state.isMetric)}",
                        color = MIN_COLOR,
                        fontSize = 11.sp
                    )
                    AppLabel(
                        text = "max ${formatTemp(region.maxC, state.isMetric)}",
                        color = MAX_COLOR,
                        fontSize = 11.sp
                    )
                }
            }
        }

        val spotValue = state.thermalSpotTemperatureC
        if (spotScreen != null && spotValue != null) {
            // This flag is remembered separately from the region's flag, so the two timers run on
            // their own.
            var visible by remember { mutableStateOf(true) }
            LaunchedEffect(spotTriggerId) {
                visible = true
                delay(SPOT_VISIBLE_MS)
                visible = false
            }
            if (visible) {
                Canvas(Modifier.fillMaxSize()) {
                    drawCircle(orange, 4.dp.toPx(), spotScreen)
                }
                Box(
                    modifier = Modifier
                        .offset {
                            // The label sits 8dp right of and 8dp above the dot's center, so it
                            // does not cover the dot.
                            IntOffset(
                                (spotScreen.x + 8.dp.toPx()).roundToInt(),
                                (spotScreen.y - 8.dp.toPx()).roundToInt()
                            )
                        }
                        .clip(RoundedCornerShape(4.dp))
                        .background(black60)
                        .padding(horizontal = 6.dp, vertical = 2.dp)
                ) {
                    AppLabel(
                        text = formatTemp(spotValue, state.isMetric),
                        color = white,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Builds the box from two opposite corners given in either order. For a=(100,150) and b=(40,30) it
 * uses topLeft (40,30) and size 60×120.
 */
private fun DrawScope.drawRectOutline(
    a: Offset,
    b: Offset,
    color: Color,
    strokePx: Float,
    corner: Float,
) {
    val left = minOf(a.x, b.x)
    val top = minOf(a.y, b.y)
    val size = Size(abs(b.x - a.x), abs(b.y - a.y))
    // A positive corner gives a rounded stroke and anything else gives a square one, so a negative
    // radius is never passed to drawRoundRect.
    if (corner > 0f) {
        drawRoundRect(
            color = color,
            topLeft = Offset(left, top),
            size = size,
            cornerRadius = CornerRadius(corner),
            style = Stroke(width = strokePx),
        )
    } else {
        drawRect(
            color = color,
            topLeft = Offset(left, top),
            size = size,
            style = Stroke(width = strokePx),
        )
    }
}

// Maps a normalized (0..1) point into screen coordinates of the video rect.
private fun toScreen(norm: Pair<Double, Double>, rect: VideoContentRect): Offset =
    Offset(rect.left + norm.first.toFloat() * rect.width, rect.top + norm.second.toFloat() * rect.height)

/**
 * A null reading shows "--". Otherwise the value goes through tempMetricCheck and then
 * oneDigitAfterDot, with "°" added when metric is true and "℉" when it is false.
 */
private fun formatTemp(c: Double?, metric: Boolean): String =
    if (c == null) "--" else "${c.tempMetricCheck(metric).oneDigitAfterDot()}${if (metric) "°" else "℉"}"
