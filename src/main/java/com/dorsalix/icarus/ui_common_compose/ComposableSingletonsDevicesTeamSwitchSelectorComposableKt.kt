/*
 * Holds three composable lambdas, and each draws DevicesTeamSwitchSelectorComposable with a fixed
 * DevicesTeamSwitchSelectorUiState and an empty onClick. They differ only in outer width, sample
 * text and the expanded and loading flags, while selection stays enabled in all three. No state is
 * shared between them, so they can be invoked in any order.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDevicesTeamSwitchSelectorComposableKt {
    /**
     * Wraps the selector in a Column capped at 150 dp so the team name and title must fit a narrow
     * width. The state is expanded, enabled and not loading.
     */
    internal val previewNarrow: @Composable () -> Unit = {
        Column(
            modifier = Modifier.width(150.dp),
        ) {
            DevicesTeamSwitchSelectorComposable(
                uiState = DevicesTeamSwitchSelectorUiState(
                    teamName = "Demo Team 143242",
                    title = "Team",
                    isSelectionEnabled = true,
                    isExpanded = true,
                    isLoading = false,
                ),
                onClick = {},
            )
        }
    }

    /**
     * Expanded, not loading, with the button enabled. The click handler does nothing.
     */
    internal val previewExpanded: @Composable () -> Unit = {
        DevicesTeamSwitchSelectorComposable(
            uiState = DevicesTeamSwitchSelectorUiState(
                teamName = "Development Team",
                title = "Current Team",
                isSelectionEnabled = true,
                isExpanded = true,
                isLoading = false,
            ),
            onClick = {},
        )
    }

    /**
     * Only sample collapsed and loading.
     */
    internal val previewCollapsedLoading: @Composable () -> Unit = {
        DevicesTeamSwitchSelectorComposable(
            uiState = DevicesTeamSwitchSelectorUiState(
                teamName = "Demo Team 14",
                title = "Team",
                isSelectionEnabled = true,
                isExpanded = false,
                isLoading = true,
            ),
            onClick = {},
        )
    }
}
