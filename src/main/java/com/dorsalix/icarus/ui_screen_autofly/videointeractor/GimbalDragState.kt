package com.dorsalix.icarus.ui_screen_autofly.videointeractor

import androidx.compose.ui.geometry.Offset

/** Drag gimbal đang diễn ra: 2 điểm (start = bấm xuống, current =
 * ngón hiện tại) để vẽ đường nối. */
internal data class GimbalDragState(val start: Offset, val current: Offset)
