package com.dorsalix.icarus.core_models.local.screen

/**
 * Both overlays default to hidden and the right panel to closed, so a fresh state shows none.
 */
data class OverlaysState(
    val isSyncLoadingVisible: Boolean = false,
    val isThermalPaletteVisible: Boolean = false,
    val isRightPanelOpen: Boolean = false
)
