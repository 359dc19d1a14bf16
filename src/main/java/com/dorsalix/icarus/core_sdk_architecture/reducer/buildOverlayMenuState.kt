/*
 * Turns the current overlay settings into the menu state, with one preview option per supported
 * overlay.
 */
package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.OverlayPreviewOption

internal suspend fun buildOverlayMenuState(
    overlaysSettings: AutoflyOverlaySettings,
    overlaysCount: Int
): OverlayMenuState {
    val overlays = AutoflySupportedOverlays.overlays

    // Each option's position is its list index and only the index equal to overlayPosition is
    // selected; overlayPosition 2 selects the third option, and an index outside the list selects
    // none.
    return OverlayMenuState(
        settings = overlaysSettings,
        multiplier = overlaysCount,
        overlays = overlays.mapIndexed { index, overlay ->
            OverlayPreviewOption(
                position = index,
                shapes = overlay,
                isSelected = index == overlaysSettings.overlayPosition
            )
        }
    )
}
