package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

/**
 * Callbacks for the top-right status panel; each defaults to a no-op.
 */
data class TopRightPanelCallbacks(
    val onMegaphone: () -> Unit = {},
    val onThermalPalette: () -> Unit = {},
    val onThermalPip: () -> Unit = {},
)
