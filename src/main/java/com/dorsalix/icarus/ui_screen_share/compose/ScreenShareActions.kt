/*
 * Bundles the screen-share callbacks into one holder, each defaulting to a no-op, so a caller such
 * as the preview passes only the handlers it needs.
 */
package com.dorsalix.icarus.ui_screen_share.compose

class ScreenShareActions(
    val onBack: () -> Unit = {},
    val onMinimize: () -> Unit = {},
    val onStartStop: () -> Unit = {},
    val onToggleAudio: () -> Unit = {},
    val onShare: () -> Unit = {},
    val onRestart: () -> Unit = {},
    val onIncidentNumberChange: (String) -> Unit = {},
    val onDateDigitsChange: (String) -> Unit = {},
    val onRecentTagClick: (String) -> Unit = {}
)
