/*
 * Packs the interaction flag, the video stream source and the UI state into an FPVInteractionState
 * in that order. Its suspend three-argument shape fits the transform that combine takes for three
 * flows.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState

import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType

internal class FpvInteractionStateCombiner : suspend (Boolean, CameraVideoStreamSourceType, AutoflyUIState) -> FPVInteractionState {
    override suspend operator fun invoke(
        interactEnable: Boolean,
        cameraSource: CameraVideoStreamSourceType,
        uiState: AutoflyUIState
    ): FPVInteractionState {
        return FPVInteractionState(interactEnable, cameraSource, uiState)
    }
}
