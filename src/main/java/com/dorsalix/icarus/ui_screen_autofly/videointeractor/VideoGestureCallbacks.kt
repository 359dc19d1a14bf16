package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.ui.geometry.Offset

/** Callbacks for gestures on the video surface. */
class VideoGestureCallbacks(
    val onTap: (px: Double, py: Double, surface: Offset) -> Unit,
    val onGimbalStart: (surface: Offset) -> Unit,
    val onGimbalDrag: (
        spanX: Offset,
        spanY: Offset,
        surfaceW: Double,
        surfaceH: Double,
    ) -> Unit,
    val onGimbalEnd: () -> Unit,
    val onZoomStart: () -> Unit,
    val onZoom: (scale: Float) -> Unit,
    val onZoomEnd: () -> Unit,
    val onThermalSpot: (px: Double, py: Double, surface: Offset) -> Unit,
    val onThermalRectDrag: (start: Offset, end: Offset) -> Unit,
    val onThermalRectEnd: (rect: NormalizedRect, start: Offset, end: Offset) -> Unit,
    // Spotlight callbacks default to no-ops.
    val onSpotlightRectDrag: (start: Offset, end: Offset) -> Unit = { _, _ -> },
    val onSpotlightRectEnd: (
        rect: NormalizedRect,
        start: Offset,
        end: Offset,
    ) -> Unit = { _, _, _ -> },
)
