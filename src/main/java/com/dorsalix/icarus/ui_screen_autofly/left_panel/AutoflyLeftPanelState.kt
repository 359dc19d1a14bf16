/*
 * The defaults describe a visible panel with no hold button and no groups.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

data class AutoflyLeftPanelState(
    val holdButton: HoldButtonState? = null,
    val groups: List<LeftPanelButtonGroup> = emptyList(),
    val hidden: Boolean = false,
    val anyButtonActive: Boolean = false,
)
