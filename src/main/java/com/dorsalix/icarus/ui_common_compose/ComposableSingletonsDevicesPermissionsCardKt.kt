/*
 * Holds a single composable lambda that draws DevicesPermissionsCard with 16 dp padding, a default
 * PermissionsCardUiState and two empty callbacks.
 */
package com.dorsalix.icarus.ui_common_compose

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsDevicesPermissionsCardKt {
    internal val previewPermissionsCard: @Composable () -> Unit = {
        DevicesPermissionsCard(
            Modifier.padding(16.dp),
            PermissionsCardUiState(),
            {},
            {},
        )
    }
}
