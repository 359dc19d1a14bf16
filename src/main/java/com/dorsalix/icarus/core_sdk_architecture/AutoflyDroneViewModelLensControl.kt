/*
 * Builds the lens control state from the available and selected lenses, deciding whether buttons
 * show labels.
 */
package com.dorsalix.icarus.core_sdk_architecture

import com.dorsalix.icarus.core_models.local.AutoflyCameraVideoStreamSource
import com.dorsalix.icarus.core_models.local.LensControlState

fun AutoflyDroneViewModel.buildLensControlState(
    availableLenses: List<AutoflyCameraVideoStreamSource>,
    selectedLens: AutoflyCameraVideoStreamSource,
    uiState: AutoflyUIState
): LensControlState {
    // Labels need all three: the main-screen label setting on, isNormal true for this state, and
    // not fullscreen.
    val showLabels =
        uiState.screenUIState.showButtonsLabelsInMainScreen && isNormal(
            uiState
        ) && !uiState.isFullscreen
    return buildLensControl(availableLenses, selectedLens, showLabels)
}
