/*
 * Immutable state for a team switch selector; the title defaults to "Team" and every flag defaults
 * to false.
 */
package com.dorsalix.icarus.ui_common_compose

data class DevicesTeamSwitchSelectorUiState(
    val teamName: String,
    val title: String = "Team",
    val isSelectionEnabled: Boolean = false,
    val isLoading: Boolean = false,
    val isExpanded: Boolean = false
)
