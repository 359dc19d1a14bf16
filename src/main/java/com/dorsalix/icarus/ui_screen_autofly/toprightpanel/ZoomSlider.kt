/*
 * Draws a vertical zoom control in Compose and turns taps and drags on its track into zoom ratios.
 * ZoomSlider builds a ZoomTrackState whose callbacks take a fraction measured from the top of the
 * track. It maps that fraction linearly from maxZoom at the top down to minZoom at the bottom and
 * passes the ratio to onZoomRatio. The step buttons send only a direction to onZoomStep. ZoomTrack
 * reads the same state: it measures touches against its own height and fills its bar from the
 * bottom by the share of the range that the current zoom covers.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dorsalix.icarus.core_models.local.FocalZoomState

/**
 * Vertical zoom control: a step button up, the track (drag or tap sets the ratio), a step button
 * down and the current ratio; the PiP link toggle shows when pipLinkVisible.
 */
@Composable
fun ZoomSlider(
    zoomState: FocalZoomState,
    onZoomStep: (Float) -> Unit,
    onZoomRatio: (Float) -> Unit,
    pipLinkVisible: Boolean,
    pipLinkEnabled: Boolean,
    onTogglePipLink: () -> Unit,
    onPipLinkInfo: (() -> Unit)?,
    modifier: Modifier = Modifier,
    track: @Composable (ZoomTrackState) -> Unit = zoomTrackContent,
) {
    // A hidden state renders nothing, so no buttons, track or label appear.
    if (!zoomState.visible) return
    val low = zoomState.minZoom
    // When maxZoom is below minZoom, high is raised to low so the range is never negative. With
    // min 1 and max 0.5, both ends are 1 and every fraction maps to 1.
    val high = maxOf(zoomState.maxZoom, low)
    // Top of the track is the highest zoom.
    val toRatio: (Float) -> Float = { fraction -> high - fraction.coerceIn(0f, 1f) * (high - low) }
    Column(
        modifier = modifier.width(48.dp).padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The buttons report a direction of 1 or -1, not a ratio; how far one step goes is up to
        // onZoomStep.
        ZoomStepButton("+", zoomState.enabled) { onZoomStep(1f) }
        // With low 1 and high 10, a fraction of 0.25 gives 10 - 0.25 * 9 = 7.75. Fractions outside
        // 0..1, such as drags past the track ends, are clamped first, so the ratio stays within
        // low..high.
        track(
            ZoomTrackState(
                low = low,
                high = high,
                current = zoomState.currentZoom,
                enabled = zoomState.enabled,
                onDragStart = {},
                onDragEnd = {},
                onDragFraction = { onZoomRatio(toRatio(it)) },
                onTapFraction = { onZoomRatio(toRatio(it)) },
                modifier = Modifier.height(120.dp),
            )
        )
        ZoomStepButton("-", zoomState.enabled) { onZoomStep(-1f) }
        // One decimal place is shown, so 2.46 reads 2.5x.
        Text(text = "%.1fx".format(zoomState.currentZoom), color = Color.White, fontSize = 11.sp)
        if (pipLinkVisible) {
            // A click always calls the toggle; the blue color only shows that the link is on.
            Text(
                text = "PiP",
                color = if (pipLinkEnabled) Color(0xFF2F80ED) else Color.White,
                fontSize = 11.sp,
                modifier = Modifier
                    .clickable { onTogglePipLink() }
                    .padding(4.dp),
            )
            if (onPipLinkInfo != null) {
                Text(
                    text = "?",
                    color = Color.White,
                    fontSize = 11.sp,
                    modifier = Modifier.clickable { onPipLinkInfo() }.padding(4.dp),
                )
            }
        }
    }
}

@Composable
private fun ZoomStepButton(label: String, enabled: Boolean, onClick: () -> Unit) {
    // A disabled button turns grey, and clickable ignores its taps.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (enabled) Color(0xFF31313C) else Color(0xFF6B6B73))
            .clickable(enabled = enabled, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(text = label, color = Color.White, fontSize = 16.sp)
    }
}

/**
 * The track: a thin bar filled from the bottom up to the current zoom; a tap or drag reports its
 * fraction from the top.
 */
@Composable
internal fun ZoomTrack(state: ZoomTrackState) {
    // A zero range would divide by zero, so 1 is used instead and filled stays finite.
    val span = (state.high - state.low).takeIf { it > 0f } ?: 1f
    // Example: low 1, high 10 and current 4 give (4 - 1) / 9, about 0.33, so a third of the bar is
    // filled. A zoom outside the range clamps to an empty or full bar.
    val filled = ((state.current - state.low) / span).coerceIn(0f, 1f)
    // The pointer blocks restart only when enabled changes, so they read callbacks through latest
    // to reach the newest state rather than the one captured at their start.
    val latest by rememberUpdatedState(state)
    Box(
        modifier = state.modifier
            .width(24.dp)
            .pointerInput(state.enabled) {
                if (!state.enabled) return@pointerInput
                // The fraction is measured from the top: a tap at y 30 on a track 120 pixels tall
                // gives 0.25.
                detectTapGestures { latest.onTapFraction(it.y / size.height) }
            }
            .pointerInput(state.enabled, "drag") {
                if (!state.enabled) return@pointerInput
                // Drag positions beyond the track edges give fractions below 0 or above 1, and
                // these are passed on unclamped.
                detectVerticalDragGestures(
                    onDragStart = { latest.onDragStart() },
                    onDragEnd = { latest.onDragEnd() },
                ) { change, _ -> latest.onDragFraction(change.position.y / size.height) }
            },
        contentAlignment = Alignment.BottomCenter,
    ) {
        // The faint bar is the whole empty track. The filled bar is drawn after it, on top, and
        // BottomCenter anchors it to the bottom.
        Box(Modifier.width(4.dp).fillMaxHeight().background(Color(0x66FFFFFF)))
        Box(
            Modifier.width(4.dp).fillMaxHeight(filled)
                .background(if (state.enabled) Color(0xFF2F80ED) else Color(0xFF9E9E9E))
        )
    }
}
