package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

import androidx.compose.runtime.Composable

// Default track content for the zoom slider.
internal val zoomTrackContent: @Composable (ZoomTrackState) -> Unit = {
    ZoomTrack(state = it)
}
