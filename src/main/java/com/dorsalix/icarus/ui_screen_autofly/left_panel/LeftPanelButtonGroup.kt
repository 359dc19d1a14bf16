/*
 * Pairs a string-resource title with its buttons, which are empty by default.
 */
package com.dorsalix.icarus.ui_screen_autofly.left_panel

import androidx.annotation.StringRes

data class LeftPanelButtonGroup(
    @StringRes val titleRes: Int,
    val buttons: List<LeftPanelButton> = emptyList(),
)
