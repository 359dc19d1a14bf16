/*
 * Immutable value holding the thermal picture-in-picture flag, selected lens source and autofly UI
 * state.
 */
package com.dorsalix.icarus.app_dji_v5.ui

import com.dorsalix.icarus.core_sdk_architecture.AutoflyUIState

import dji.sdk.keyvalue.value.camera.CameraVideoStreamSourceType

data class FPVInteractionState(
  val isThermalPip: Boolean,
  val lens: CameraVideoStreamSourceType,
  val uiState: AutoflyUIState,
)
