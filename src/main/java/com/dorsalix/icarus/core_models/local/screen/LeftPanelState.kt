/*
 * Four panel flags, all false by default, plus button groups that start empty.
 */
package com.dorsalix.icarus.core_models.local.screen

data class LeftPanelState(
    val isVisible: Boolean = false,
    val holdVisible: Boolean = false,
    val isHoldOn: Boolean = false,
    val isHidden: Boolean = false,
    val groups: List<LeftPanelGroupModel> = emptyList(),
)
