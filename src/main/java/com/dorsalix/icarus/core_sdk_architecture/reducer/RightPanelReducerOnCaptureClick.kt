package com.dorsalix.icarus.core_sdk_architecture.reducer

import com.dorsalix.icarus.core_models.local.AutoflyCameraMode
import com.dorsalix.icarus.core_models.local.CameraControlsState
import com.dorsalix.icarus.core_models.local.CaptureState
import timber.log.Timber

/**
 * Photo / video capture button. Capture behaviour is driven by
 * [cameraMode], [captureState] and [isContinuousShooting].
 *
 * - SHOOT_PHOTO, captureState != PhotoBusy → take one photo.
 * - captureState == VideoRecording → stop recording (any camera mode).
 * - cameraMode == RECORD_VIDEO, captureState == VideoIdle → start video.
 * - cameraMode is any of the SHOOT_PHOTO_* multi-shot modes → toggle
 *   continuous shooting.
 */
internal suspend fun RightPanelReducer.onCaptureClick(state: CameraControlsState) {
    try {
        // Branches are tried in order and the first match wins. With no else, combinations such as
        // SHOOT_PHOTO while PhotoBusy do nothing.
        when {
            // This is checked before VideoRecording, so in SHOOT_PHOTO mode a click takes a photo
            // even while captureState is VideoRecording.
            state.cameraMode == AutoflyCameraMode.SHOOT_PHOTO &&
                state.captureState !is CaptureState.PhotoBusy -> executorContract.takePhoto()
            state.captureState is CaptureState.VideoRecording -> executorContract.stopVideoRecording()
            state.cameraMode == AutoflyCameraMode.RECORD_VIDEO &&
                state.captureState is CaptureState.VideoIdle -> executorContract.startVideoRecording()
            state.cameraMode in listOf(
                AutoflyCameraMode.SHOOT_PHOTO_AEB,
                AutoflyCameraMode.SHOOT_PHOTO_BURST,
                AutoflyCameraMode.SHOOT_PHOTO_INTERVAL,
                AutoflyCameraMode.SHOOT_PHOTO_HYPER_LIGHT,
                AutoflyCameraMode.SHOOT_PHOTO_PANORAMA,
            ) -> {
                if (state.isContinuousShooting) executorContract.stopShootingPhoto()
                else executorContract.startShootingPhoto()
            }
        }
    } catch (e: Throwable) {
        // Failures are logged and not rethrown, so the caller gets no error signal.
        Timber.tag("RightPanelReducer").w(e, "Capture action failed")
    }
}
