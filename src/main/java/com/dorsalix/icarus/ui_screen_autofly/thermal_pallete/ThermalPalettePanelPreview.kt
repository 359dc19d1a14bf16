/*
 * Shows the shared thermal palette preview content inside AppTheme as an IDE preview.
 */
package com.dorsalix.icarus.ui_screen_autofly.thermal_pallete

import androidx.compose.runtime.Composable
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

@Composable
@androidx.compose.ui.tooling.preview.Preview
private fun ThermalPalettePanelPreview() {
    AppTheme {
        ComposableSingletonsThermalPalettePanelPreviewKt.previewContent()
    }
}
