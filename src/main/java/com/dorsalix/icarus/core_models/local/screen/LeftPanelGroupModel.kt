/*
 * Holds the buttons of one LeftPanelGroupId; buttons default to an empty list, not null.
 */
package com.dorsalix.icarus.core_models.local.screen

data class LeftPanelGroupModel(
    val id: LeftPanelGroupId,
    val buttons: List<LeftPanelButtonModel> = emptyList(),
)
