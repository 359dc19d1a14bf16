package com.dorsalix.icarus.core_models.local

/**
 * Camera and flight state.
 */
data class CameraPanelState(
    val lensControl: LensControlState = LensControlState(),
    val cameraControls: CameraControlsState = CameraControlsState(),
    val storage: CameraStorageState = CameraStorageState(),
    val zoom: FocalZoomState = FocalZoomState(),
    val isFlying: Boolean = false,
    val flight: FlightPanelState = FlightPanelState()
)
