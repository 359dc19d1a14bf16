/*
 * Holds one composable lambda that stacks three DevicesUpdateCard samples in a Column with 16 dp
 * padding and 16 dp gaps. Each card gets an UpdateCardUiState built from core_common string and
 * drawable resources, plus two empty callbacks.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dorsalix.icarus.core_common.R

internal object ComposableSingletonsDevicesUpdateCardKt {
    internal val previewUpdateCardStates: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // Sets only the action text and icon; every other field keeps its default.
            DevicesUpdateCard(
                UpdateCardUiState(
                    actionButtonText = R.string.menu_update_action_download,
                    iconRes = R.drawable.ic_update,
                ),
                {},
                {},
            )
            // Passes the first five UpdateCardUiState arguments by position, so what each value
            // sets depends on that constructor's parameter order. Reordering those parameters
            // would change this sample without a compile error while the types still match.
            DevicesUpdateCard(
                UpdateCardUiState(
                    true,
                    false,
                    R.string.menu_update_downloading,
                    R.string.menu_update_action_download,
                    R.drawable.ic_download,
                ),
                {},
                {},
            )
            // Sets the title, action text and icon by name with the install resources, and leaves
            // every other field at its default.
            DevicesUpdateCard(
                UpdateCardUiState(
                    titleRes = R.string.menu_update_ready_to_install,
                    actionButtonText = R.string.menu_update_action_install,
                    iconRes = R.drawable.ic_apk_install,
                ),
                {},
                {},
            )
        }
    }
}
