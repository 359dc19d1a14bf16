package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings
import com.dorsalix.icarus.core_models.local.AutoflySupportedOverlays
import com.dorsalix.icarus.core_models.local.screen.OverlayMenuState
import com.dorsalix.icarus.core_models.local.screen.OverlayPreviewOption

internal suspend fun topRightPanelReducerWire30(
    overlaysSettings: AutoflyOverlaySettings,
    overlaysCount: Int
): OverlayMenuState {
    val overlays = AutoflySupportedOverlays.overlays

    return OverlayMenuState(
        overlaysSettings = overlaysSettings,
        overlaysCount = overlaysCount,
        options = overlays.mapIndexed { index, overlay ->
            OverlayPreviewOption(
                overlaysSettingsOption = overlay,
                isOptionSelected = index == overlaysSettings.overlayPosition,
                optionIndex = index
            )
        }
    )
}
