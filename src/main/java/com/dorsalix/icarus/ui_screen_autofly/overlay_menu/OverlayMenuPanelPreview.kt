package com.dorsalix.icarus.ui_screen_autofly.overlay_menu

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.OverlayPreviewOption
import com.dorsalix.icarus.ui_common_compose.theme.AppTheme

/**
 * This is a design-time preview only, and intents are ignored.
 */
@Preview
@Composable
private fun OverlayMenuPanelPreview() {
    AppTheme {
        // position is the overlay's index in the list, so the fourth overlay is the one marked
        // selected. With fewer than four overlays, none is.
        val overlays = AutoflySupportedOverlays.overlays.mapIndexed { position, shapes ->
            OverlayPreviewOption(
                position = position,
                shapes = shapes,
                isSelected = position == 3
            )
        }
        AutoflyOverlayMenuPanel(
            state = OverlayMenuState(
                settings = AutoflyOverlaySettings(
                    enabled = true
                ),
                overlays = overlays,
            ),
            onAction = {},
        )
    }
}
