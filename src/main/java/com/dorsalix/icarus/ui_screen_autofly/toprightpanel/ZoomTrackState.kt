/*
 * Bundles a zoom track's low and high bounds, current value, enabled switch and drag and tap
 * callbacks into one value.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.ui.Modifier

/**
 * The drag and tap callbacks receive a Float fraction, and modifier defaults to the empty Modifier
 * when omitted.
 */
data class ZoomTrackState(
    val low: Float,
    val high: Float,
    val current: Float,
    val enabled: Boolean,
    val onDragStart: () -> Unit,
    val onDragEnd: () -> Unit,
    val onDragFraction: (Float) -> Unit,
    val onTapFraction: (Float) -> Unit,
    val modifier: Modifier = Modifier
)
