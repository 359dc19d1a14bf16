/*
 * A Compose slider that draws a vertical track with a short horizontal knob and turns drag and tap
 * positions into an integer index from 0 to count minus 1, with the highest index at the top. Each
 * touch calls onIndexChange right away and also stores the choice as a pending index, so the knob
 * moves before the parent passes the new index back. A new index parameter clears that pending
 * value. Both gesture detectors share the same indexForY and apply helpers.
 */
package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

@Composable
fun VerticalEvSlider(
    index : Int,
    count : Int,
    color : Color,
    modifier: Modifier = Modifier,
    onIndexChange : (Int) -> Unit
) {
    val safeCount = count.coerceAtLeast(1)
    // The pointer lambdas restart only when safeCount changes, so they read index through this
    // state to see its latest value.
    val currentIndex by rememberUpdatedState(index)

    var pendingIndex by remember { mutableStateOf<Int?>(null) }
    val visibleIndex = pendingIndex ?: index

    // Clear optimistic state when parent catches up, or sets an index of its own.
    LaunchedEffect(index) {
        pendingIndex = null
    }

    // Maps a vertical position to an index; the top of the track is the highest index.
    fun indexForY(y: Float, height: Float): Int {
        if (safeCount <= 1 || height <= 0f) return 0
        val normalized = (1f - (y / height)).coerceIn(0f, 1f)
        // Example: with count 5 and height 200, y 50 gives normalized 0.75, then 0.75 times 4 is
        // 3.
        return (normalized * (safeCount - 1)).roundToInt().coerceIn(0, safeCount - 1)
    }

    fun apply(next: Int) {
        // Drags fire on every move, so this skips callbacks while the finger stays within one
        // step.
        if (next == (pendingIndex ?: currentIndex)) return

        pendingIndex = next
        onIndexChange(next)
    }

    Canvas(
        modifier = modifier
            .pointerInput(safeCount) {
                detectVerticalDragGestures { change, _ ->
                    apply(indexForY(change.position.y, size.height.toFloat()))
                }
            }
            .pointerInput(safeCount) {
                detectTapGestures { offset ->
                    apply(indexForY(offset.y, size.height.toFloat()))
                }
            }
    ) {
        val w  = 1.5.dp.toPx()
        val hw = 4.dp.toPx()
        // This value is both the end inset and the knob thickness, so the knob at either extreme
        // stays inside the canvas.
        val cap = 3.dp.toPx()

        val top    = cap
        val bottom = size.height - cap
        val trackH = (bottom - top).coerceAtLeast(1f)

        // With a single index the knob sits mid-track, and this avoids dividing by zero.
        val t = if (safeCount <= 1) 0.5f else (visibleIndex.toFloat() / (safeCount - 1).toFloat())
        val knobY = bottom - trackH * t
        val cx    = size.width / 2f

        drawLine(
            color       = color.copy(alpha = 0.60f),
            start       = Offset(cx, top),
            end         = Offset(cx, bottom),
            strokeWidth = w,
            cap         = StrokeCap.Round,
        )
        drawLine(
            color       = color,
            start       = Offset(cx - hw, knobY),
            end         = Offset(cx + hw, knobY),
            strokeWidth = cap,
            cap         = StrokeCap.Round,
        )
    }
}
