/*
 * Holds seven independent on/off switches for the top-right panel, all false by default, in one
 * immutable value.
 */
package com.dorsalix.icarus.ui_screen_autofly.toprightpanel

/**
 * As a data class, equality compares every flag, and copy changes single switches while keeping
 * the others.
 */
data class TopRightPanelFlags(
    val panelVisible: Boolean = false,
    val manualFocusVisible: Boolean = false,
    val overlayMenuVisible: Boolean = false,
    val megaphoneActive: Boolean = false,
    val thermalButtonsVisible: Boolean = false,
    val thermalPipActive: Boolean = false,
    val thermalPaletteActive: Boolean = false
)
