package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$DevicesTeamSwitchSelectorComposableKt` {
    /**
     * Only sample wrapped in a 150.dp-wide Column, so the header and team label are laid out in a
     * narrow width.
     */
    internal val `lambda$-169983792`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.width(150.dp),
        ) {
            DevicesTeamSwitchSelectorComposable(
                state = DevicesTeamSwitchSelectorUiState(
                    header = "Demo Team 143242",
                    currentTeamHeader = "Team",
                    isButtonEnabled = true,
                    isCollapsed = false,
                    showNestedDevices = false,
                ),
                onClick = {},
            )
        }
    }

    /**
     * Expanded, with nested devices hidden and the button enabled. The click handler does nothing.
     */
    internal val `lambda$-1345802650`: @Composable () -> Unit = {
        DevicesTeamSwitchSelectorComposable(
            state = DevicesTeamSwitchSelectorUiState(
                header = "Development Team",
                currentTeamHeader = "Current Team",
                isButtonEnabled = true,
                isCollapsed = false,
                showNestedDevices = false,
            ),
            onClick = {},
        )
    }

    /**
     * Only sample with isCollapsed and showNestedDevices both true.
     */
    internal val `lambda$-318730899`: @Composable () -> Unit = {
        DevicesTeamSwitchSelectorComposable(
            state = DevicesTeamSwitchSelectorUiState(
                header = "Demo Team 14",
                currentTeamHeader = "Team",
                isButtonEnabled = true,
                isCollapsed = true,
                showNestedDevices = true,
            ),
            onClick = {},
        )
    }
}
