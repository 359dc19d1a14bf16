/*
 * Holds whether the hold is on, which defaults to off.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

data class HoldButtonState(
    val isHoldOn: Boolean = false,
)
