/*
 * Camera controls snapshot; defaults mean photo mode, idle capture, no continuous shooting and no
 * alert.
 */
package com.dorsalix.icarus.core_models.local

data class CameraControlsState(
    val cameraMode: AutoflyCameraMode = AutoflyCameraMode.SHOOT_PHOTO,
    val isContinuousShooting: Boolean = false,
    val captureState: CaptureState = CaptureState.PhotoIdle,
    val alert: CameraAlert = CameraAlert.None
)
