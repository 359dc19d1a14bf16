/*
 * Carries a single fullscreen flag, which is false by default.
 */
package com.dorsalix.icarus.core_models.local.screen

data class FullscreenState(
    val isFullscreen: Boolean = false
)
