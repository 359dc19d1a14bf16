package com.dorsalix.icarus.core_models.local.screen

import com.dorsalix.icarus.core_models.local.AutoflyOverlaySettings

/**
 * State holder for the overlay menu
 */
data class OverlayMenuState(
    val settings: AutoflyOverlaySettings = AutoflyOverlaySettings(),
    val multiplier: Int = 100,
    val overlays: List<OverlayPreviewOption> = emptyList(),
)
