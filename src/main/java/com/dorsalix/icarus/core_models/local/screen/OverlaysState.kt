package com.dorsalix.icarus.core_models.local.screen

/**
 * Both overlays default to hidden, so a fresh state shows neither.
 */
data class OverlaysState(
    val isSyncLoadingVisible: Boolean = false,
    val isThermalPaletteVisible: Boolean = false
)
